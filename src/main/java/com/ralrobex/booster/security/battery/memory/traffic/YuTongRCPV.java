/*
 * Draws every particle in the public particles set as a filled circle in one paint color and
 * radius, each at its own alpha. The owner assigns centerX, centerY, areaHeight and particles
 * directly, and the tuning numbers come through the setters; createParticle reads both groups, so
 * all must be set before particles are made.
 */
package com.ralrobex.booster.security.battery.memory.traffic;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashSet;
import java.util.Random;

/**
 * Particles flying into a center point (the notification cleaner's vacuum). Tiger sets it up,
 * fills particles through createParticle and moves them on every animator tick; this view only
 * creates and draws them.
 */
public class YuTongRCPV extends View {
    public int centerX;
    public int centerY;
    /**
     * Only y is checked against this: a particle above 0 or below areaHeight is rejected, while x
     * is never bounded.
     */
    public int areaHeight;
    public int particlesCount;
    /**
     * Stored for the owner; nothing in this class reads alphaStep, angleStep or removedCount.
     */
    public int alphaStep;
    public int removedCount;
    public double angleStep;
    public HashSet<Particle> particles;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Random random = new Random();
    private int minStep;
    private int startAlpha;
    private int outStartRange;
    private int inOutStartRange;
    private int particleRadius;

    public YuTongRCPV(Context context) {
        super(context);
    }

    public YuTongRCPV(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YuTongRCPV(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    public void setParticlesCount(int particlesCount) {
        this.particlesCount = particlesCount;
    }

    public void setMinStep(int minStep) {
        this.minStep = minStep;
    }

    public void setStartAlpha(int startAlpha) {
        this.startAlpha = startAlpha;
    }

    public void setOutStartRange(int outStartRange) {
        this.outStartRange = outStartRange;
    }

    public void setInOutStartRange(int inOutStartRange) {
        this.inOutStartRange = inOutStartRange;
    }

    public void setAlphaStep(int alphaStep) {
        this.alphaStep = alphaStep;
    }

    public void setAngleStep(double angleStep) {
        this.angleStep = angleStep;
    }

    public void setParticleRadiusSingle(int particleRadius) {
        this.particleRadius = particleRadius;
    }

    /**
     * A particle outStartRange from the center, less up to inOutStartRange, at a random angle in a
     * random quadrant, moving minStep to twice that per tick. Null when it would start outside the
     * area's height, so the caller draws again.
     */
    public Particle createParticle() {
        Particle particle = new Particle();
        // Example: outStartRange 300 and inOutStartRange 100 give nextInt(100) of 0 to 99, so
        // distance is 201 to 300; with inOutStartRange 0 the guard skips nextInt, which throws on
        // a bound of 0, and distance is exactly 300.
        particle.distance = outStartRange - (inOutStartRange > 0 ? random.nextInt(inOutStartRange) : 0);
        // Example: minStep 4 gives 4 plus 0 to 3, so step is 4 to 7; a minStep of 0 or less uses
        // nextInt(1), which is always 0, so step equals minStep.
        particle.step = minStep + random.nextInt(minStep > 0 ? minStep : 1);
        particle.alpha = startAlpha;
        // The angle stays within the first quarter turn, so cos and sin are never negative and the
        // quadrant alone decides the signs below.
        particle.angle = random.nextDouble() * Math.PI / 2;
        particle.quadrant = Particle.Quadrant.values()[random.nextInt(4)];
        int dx = (int) (Math.cos(particle.angle) * particle.distance);
        int dy = (int) (Math.sin(particle.angle) * particle.distance);
        boolean left = particle.quadrant == Particle.Quadrant.TOP_LEFT || particle.quadrant == Particle.Quadrant.BOTTOM_LEFT;
        boolean top = particle.quadrant == Particle.Quadrant.TOP_LEFT || particle.quadrant == Particle.Quadrant.TOP_RIGHT;
        // Example: distance 200 at angle 0 gives dx 200 and dy 0; in TOP_LEFT that puts the
        // particle 200 px left of center, on the center's row.
        particle.x = left ? centerX - dx : centerX + dx;
        particle.y = top ? centerY - dy : centerY + dy;
        // distance is 0 or less when inOutStartRange reaches outStartRange or outStartRange is not
        // positive.
        if (particle.distance <= 0 || particle.y < 0 || particle.y > areaHeight) {
            return null;
        }
        return particle;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (particles == null) {
            return;
        }
        for (Particle particle : particles) {
            // A negative alpha is drawn as 0, fully transparent, so a faded particle stays in the
            // set but shows nothing.
            paint.setAlpha(Math.max(0, particle.alpha));
            canvas.drawCircle(particle.x, particle.y, particleRadius, paint);
        }
    }

    public static final class Particle {
        public int distance;
        public int step;
        public int alpha;
        public int x;
        public int y;
        public double angle;
        public Quadrant quadrant;

        public enum Quadrant {
            TOP_RIGHT, TOP_LEFT, BOTTOM_LEFT, BOTTOM_RIGHT
        }
    }
}
