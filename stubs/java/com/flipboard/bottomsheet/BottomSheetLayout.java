// Stand-in for Flipboard's bottomsheet library (com.flipboard.bottomsheet), which no registry serves: a layout that slides a sheet view up from its bottom edge, peeks, expands and dismisses it.
package com.flipboard.bottomsheet;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The first child is the content. A sheet shown with {@link #showWithSheetView} lies over it,
 * above a dimmed backdrop; tapping the backdrop or pressing back dismisses the sheet, unless
 * {@link #setIgnoreTouchEventAndBackKeyEvent} is set.
 */
public class BottomSheetLayout extends FrameLayout {

    private enum State {
        HIDDEN, PEEKED, EXPANDED
    }

    private static final long ANIMATION_DURATION = 300;
    private static final float MAX_DIM_ALPHA = 0.7f;

    private final Set<OnSheetDismissedListener> onSheetDismissedListeners = new CopyOnWriteArraySet<>();
    private final View dimView;
    private State state = State.HIDDEN;
    private View sheetView;
    private ViewTransformer viewTransformer;
    private float peekSheetTranslation = -1;
    private float sheetTranslation;
    private boolean ignoreTouchEventAndBackKeyEvent;
    private Animator currentAnimator;

    public BottomSheetLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        dimView = new View(context);
        dimView.setBackgroundColor(Color.BLACK);
        dimView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!ignoreTouchEventAndBackKeyEvent) {
                    dismissSheet();
                }
            }
        });
        setFocusableInTouchMode(true);
    }

    /** How far, in pixels, a newly shown sheet comes up. Without it, a third of this layout. */
    public void setPeekSheetTranslation(float peekSheetTranslation) {
        this.peekSheetTranslation = peekSheetTranslation;
    }

    /** While set, tapping beside the sheet and the back key leave the sheet where it is. */
    public void setIgnoreTouchEventAndBackKeyEvent(boolean ignore) {
        ignoreTouchEventAndBackKeyEvent = ignore;
    }

    public boolean isSheetShowing() {
        return state != State.HIDDEN;
    }

    /**
     * Listeners belong to the sheet now shown: each is told once when it is dismissed, then
     * dropped.
     */
    public void addOnSheetDismissedListener(OnSheetDismissedListener listener) {
        onSheetDismissedListeners.add(listener);
    }

    /** Shows the sheet, peeked; a sheet already shown is dismissed first. */
    public void showWithSheetView(final View sheetView, final ViewTransformer viewTransformer) {
        if (state != State.HIDDEN) {
            dismissSheet(new Runnable() {
                @Override
                public void run() {
                    showWithSheetView(sheetView, viewTransformer);
                }
            });
            return;
        }
        this.sheetView = sheetView;
        this.viewTransformer = viewTransformer;
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        if (sheetView.getLayoutParams() != null) {
            params.width = sheetView.getLayoutParams().width;
            params.height = sheetView.getLayoutParams().height;
        }
        dimView.setAlpha(0);
        addView(dimView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(sheetView, params);
        state = State.PEEKED;
        requestFocus();
        // The sheet's height is known once it has been laid out: it starts hidden, then slides up.
        sheetView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                sheetView.getViewTreeObserver().removeOnPreDrawListener(this);
                if (BottomSheetLayout.this.sheetView == sheetView && state == State.PEEKED) {
                    setSheetTranslation(0);
                    peekSheet();
                }
                return true;
            }
        });
    }

    private void peekSheet() {
        float peek = peekSheetTranslation < 0 ? getHeight() / 3f : peekSheetTranslation;
        if (peek >= getMaxSheetTranslation()) {
            expandSheet();
            return;
        }
        state = State.PEEKED;
        animateSheetTranslation(peek, null);
    }

    public void expandSheet() {
        state = State.EXPANDED;
        animateSheetTranslation(getMaxSheetTranslation(), null);
    }

    public void dismissSheet() {
        dismissSheet(null);
    }

    /** Slides the sheet away, removes it, tells the listeners, then runs runAfterDismiss. */
    private void dismissSheet(final Runnable runAfterDismiss) {
        if (state == State.HIDDEN) {
            return;
        }
        animateSheetTranslation(0, new Runnable() {
            @Override
            public void run() {
                removeView(sheetView);
                removeView(dimView);
                sheetView = null;
                viewTransformer = null;
                state = State.HIDDEN;
                for (OnSheetDismissedListener listener : onSheetDismissedListeners) {
                    onSheetDismissedListeners.remove(listener);
                    listener.onDismissed(BottomSheetLayout.this);
                }
                if (runAfterDismiss != null) {
                    runAfterDismiss.run();
                }
            }
        });
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // An expanded sheet stays fully shown when its height changes.
        if (state == State.EXPANDED && currentAnimator == null) {
            setSheetTranslation(getMaxSheetTranslation());
        }
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && isSheetShowing() && !ignoreTouchEventAndBackKeyEvent) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                dismissSheet();
            }
            return true;
        }
        return super.onKeyPreIme(keyCode, event);
    }

    private float getMaxSheetTranslation() {
        return Math.min(sheetView.getHeight(), getHeight());
    }

    private void setSheetTranslation(float translation) {
        sheetTranslation = translation;
        float maxTranslation = getMaxSheetTranslation();
        sheetView.setTranslationY(sheetView.getHeight() - translation);
        dimView.setAlpha(maxTranslation > 0 ? MAX_DIM_ALPHA * translation / maxTranslation : 0);
        if (viewTransformer != null && getChildCount() > 0) {
            float peek = peekSheetTranslation < 0 ? getHeight() / 3f : peekSheetTranslation;
            viewTransformer.transformView(translation, maxTranslation, peek, this, getChildAt(0));
        }
    }

    private void animateSheetTranslation(float target, final Runnable onEnd) {
        if (currentAnimator != null) {
            currentAnimator.cancel();
        }
        ValueAnimator animator = ValueAnimator.ofFloat(sheetTranslation, target);
        animator.setDuration(ANIMATION_DURATION);
        animator.setInterpolator(new DecelerateInterpolator(1.6f));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setSheetTranslation((Float) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean canceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                canceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!canceled) {
                    currentAnimator = null;
                    if (onEnd != null) {
                        onEnd.run();
                    }
                }
            }
        });
        currentAnimator = animator;
        animator.start();
    }
}
