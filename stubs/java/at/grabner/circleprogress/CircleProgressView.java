// Stand-in for the Circle-Progress-View library (at.grabner.circleprogress), which no registry serves: a ring that draws its value, spins, and animates to a new value.
package at.grabner.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

public class CircleProgressView extends View {

    public interface OnProgressChangedListener {
        void onProgressChanged(float value);
    }

    /** The messages the animation handler takes, by ordinal. */
    private enum AnimationMsg {
        START_SPINNING,
        STOP_SPINNING,
        SET_VALUE_ANIMATED,
        TICK
    }

    private static final long FRAME_DELAY_MILLIS = 15;
    /**
     * The maximum is fixed at 100 in this stub, while the library's view defaults to 100 but lets
     * setMaxValue change it.
     */
    private static final float MAX_VALUE = 100;

    /** Runs the animation, one message at a time, in the order they were sent. */
    private final Handler mAnimationHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            onAnimationMessage(AnimationMsg.values()[msg.what], msg.obj);
        }
    };

    private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mRimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mCircleBounds = new RectF();
    private final Interpolator mInterpolator = new AccelerateDecelerateInterpolator();
    private int[] mBarColors = {0xFF009688};
    private float mCurrentValue;
    private float mValueFrom;
    private float mValueTo;
    private long mAnimationDuration = 900;
    private long mAnimationStartTime;
    private int mStartAngle = 270;
    private float mSpinningBarLengthOrig = 42;
    private float mSpinningBarLengthCurrent;
    private float mSpinSpeed = 2.8f;
    private float mSpinnerAngle;
    private AnimationState mAnimationState = AnimationState.IDLE;
    private AnimationStateChangedListener mAnimationStateChangedListener;
    private OnProgressChangedListener mOnProgressChangedListener;

    /**
     * XML attributes are ignored here, unlike the library's view, which styles itself from its
     * cpv_ attributes (value, colours, widths and the like); here the look is fixed by the code
     * below and the setters.
     */
    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float barWidth = 8 * getResources().getDisplayMetrics().density;
        mBarPaint.setStyle(Paint.Style.STROKE);
        mBarPaint.setStrokeWidth(barWidth);
        mRimPaint.setStyle(Paint.Style.STROKE);
        mRimPaint.setStrokeWidth(barWidth);
        mRimPaint.setColor(0x40888888);
    }

    /** Length of the spinning bar, in degrees. */
    public void setSpinningBarLength(float barLength) {
        mSpinningBarLengthOrig = barLength;
    }

    /** Degrees the spinning bar turns each frame. */
    public void setSpinSpeed(float spinSpeed) {
        mSpinSpeed = spinSpeed;
    }

    /** Angle the value bar starts at, in degrees clockwise from three o'clock. */
    public void setStartAngle(int startAngle) {
        mStartAngle = startAngle;
        invalidate();
    }

    /** One colour draws the bar plain; several draw it as a gradient around the ring. */
    public void setBarColor(int... barColors) {
        mBarColors = barColors;
        invalidate();
    }

    /** Shows the value at once; a running value animation stops. */
    public void setValue(float value) {
        if (mAnimationState == AnimationState.ANIMATING) {
            setAnimationState(AnimationState.IDLE);
        }
        setCurrentValue(value);
    }

    public void setValueAnimated(float valueTo, long animationDuration) {
        setValueAnimated(mCurrentValue, valueTo, animationDuration);
    }

    public void setValueAnimated(float valueFrom, float valueTo, long animationDuration) {
        mAnimationDuration = animationDuration;
        mAnimationHandler.sendMessage(mAnimationHandler.obtainMessage(
                AnimationMsg.SET_VALUE_ANIMATED.ordinal(), new float[]{valueFrom, valueTo}));
    }

    public void spin() {
        mAnimationHandler.sendEmptyMessage(AnimationMsg.START_SPINNING.ordinal());
    }

    public void stopSpinning() {
        mAnimationHandler.sendEmptyMessage(AnimationMsg.STOP_SPINNING.ordinal());
    }

    public void setOnAnimationStateChangedListener(AnimationStateChangedListener listener) {
        mAnimationStateChangedListener = listener;
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        mOnProgressChangedListener = listener;
    }

    /**
     * Spinning stops by shrinking the spinning bar away (END_SPINNING). A value animated in while
     * spinning waits for that (END_SPINNING_START_ANIMATING), then runs (ANIMATING). Each state
     * ends in IDLE.
     */
    private void onAnimationMessage(AnimationMsg msg, Object obj) {
        switch (msg) {
            case START_SPINNING:
                if (mAnimationState != AnimationState.SPINNING) {
                    mSpinningBarLengthCurrent = mSpinningBarLengthOrig;
                    setAnimationState(AnimationState.SPINNING);
                    scheduleTick();
                }
                break;
            case STOP_SPINNING:
                if (mAnimationState == AnimationState.SPINNING) {
                    setAnimationState(AnimationState.END_SPINNING);
                }
                break;
            case SET_VALUE_ANIMATED:
                float[] values = (float[]) obj;
                mValueFrom = values[0];
                mValueTo = values[1];
                if (mAnimationState == AnimationState.SPINNING || mAnimationState == AnimationState.END_SPINNING) {
                    setAnimationState(AnimationState.END_SPINNING_START_ANIMATING);
                } else if (mAnimationState != AnimationState.END_SPINNING_START_ANIMATING) {
                    startValueAnimation();
                }
                break;
            case TICK:
                onTick();
                break;
        }
    }

    private void onTick() {
        switch (mAnimationState) {
            case SPINNING:
                mSpinnerAngle = (mSpinnerAngle + mSpinSpeed) % 360;
                break;
            case END_SPINNING:
            case END_SPINNING_START_ANIMATING:
                mSpinnerAngle = (mSpinnerAngle + mSpinSpeed) % 360;
                mSpinningBarLengthCurrent -= mSpinSpeed;
                if (mSpinningBarLengthCurrent <= 0) {
                    if (mAnimationState == AnimationState.END_SPINNING) {
                        setAnimationState(AnimationState.IDLE);
                    } else {
                        startValueAnimation();
                        return;
                    }
                }
                break;
            case ANIMATING:
                long elapsed = SystemClock.uptimeMillis() - mAnimationStartTime;
                float fraction = mAnimationDuration <= 0 ? 1 : Math.min(1f, elapsed / (float) mAnimationDuration);
                setCurrentValue(mValueFrom + (mValueTo - mValueFrom) * mInterpolator.getInterpolation(fraction));
                if (fraction >= 1) {
                    setAnimationState(AnimationState.IDLE);
                }
                break;
            default:
                return;
        }
        invalidate();
        if (mAnimationState != AnimationState.IDLE) {
            scheduleTick();
        }
    }

    private void startValueAnimation() {
        mAnimationStartTime = SystemClock.uptimeMillis();
        setCurrentValue(mValueFrom);
        setAnimationState(AnimationState.ANIMATING);
        scheduleTick();
    }

    private void scheduleTick() {
        mAnimationHandler.removeMessages(AnimationMsg.TICK.ordinal());
        mAnimationHandler.sendEmptyMessageDelayed(AnimationMsg.TICK.ordinal(), FRAME_DELAY_MILLIS);
    }

    private void setAnimationState(AnimationState state) {
        mAnimationState = state;
        invalidate();
        if (mAnimationStateChangedListener != null) {
            mAnimationStateChangedListener.onAnimationStateChanged(state);
        }
    }

    private void setCurrentValue(float value) {
        mCurrentValue = value;
        invalidate();
        if (mOnProgressChangedListener != null) {
            mOnProgressChangedListener.onProgressChanged(value);
        }
    }

    /**
     * Only the rim and the bar are drawn here, whereas the library's view also draws text in the
     * centre, such as the value, by default.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float barWidth = mBarPaint.getStrokeWidth();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float radius = (Math.min(width, height) - barWidth) / 2;
        float centerX = getPaddingLeft() + width / 2;
        float centerY = getPaddingTop() + height / 2;
        mCircleBounds.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);

        if (mBarColors.length > 1) {
            mBarPaint.setShader(new SweepGradient(centerX, centerY, mBarColors, null));
        } else {
            mBarPaint.setShader(null);
            mBarPaint.setColor(mBarColors[0]);
        }

        canvas.drawArc(mCircleBounds, 0, 360, false, mRimPaint);
        if (mAnimationState == AnimationState.SPINNING || mAnimationState == AnimationState.END_SPINNING
                || mAnimationState == AnimationState.END_SPINNING_START_ANIMATING) {
            canvas.drawArc(mCircleBounds, mSpinnerAngle, mSpinningBarLengthCurrent, false, mBarPaint);
        } else {
            canvas.drawArc(mCircleBounds, mStartAngle, 360 * mCurrentValue / MAX_VALUE, false, mBarPaint);
        }
    }
}
