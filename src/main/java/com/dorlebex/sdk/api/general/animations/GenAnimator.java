/*
 * Builds property animations on scale, alpha, translation and rotation for SDK views, and most of
 * them start at once with a listener attached. The click and list-pop animations share a private
 * scale helper that runs both axes together. toAnimatorListener adapts the SDK's two-method
 * ViewAnimationListener to an Animator listener. Several effects share one 300 ms length. Only
 * view properties change, so the view keeps its layout position and size throughout.
 */
package com.dorlebex.sdk.api.general.animations;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;

import com.dorlebex.sdk.api.ui_views.panel_view.PANEL_TYPE;

/**
 * The view animations of the SDK widgets. Every method starts its animation, except getBanner,
 * whose caller starts and loops the set.
 */
public class GenAnimator {

    /** Server value of a press-in-out click animation. */
    public static final String PRESS_IN_OUT = "pressInOut";
    /** Server value of the thumbnail that rolls sideways and back. */
    public static final String ROTATE_HORIZONTAL = "rotateHorizontal";

    /**
     * Both axes shrink to 85% of the view's size at the deepest point of a press.
     */
    private static final float PRESSED_SCALE = 0.85f;
    /**
     * Shared length in ms of the list pop, the pop-out and the panel button nudge.
     */
    private static final int POP_DURATION = 300;

    /**
     * Presses the view in and lets it out, each half taking durationMs.
     */
    public static void clickItemAnimation(View view, int durationMs, final ViewAnimationListener listener) {
        // The total time is twice durationMs: for example, 100 gives 100 ms in and 100 ms out, 200
        // ms in all. The listener must not be null, because the adapter calls it without a check.
        AnimatorSet pressIn = scale(view, 1f, PRESSED_SCALE, durationMs);
        AnimatorSet pressOut = scale(view, PRESSED_SCALE, 1f, durationMs);
        AnimatorSet set = new AnimatorSet();
        set.playSequentially(pressIn, pressOut);
        // The listener is attached to the outer set, so start fires once before the press and end
        // fires once after the release.
        set.addListener(toAnimatorListener(listener));
        set.start();
    }

    /**
     * Pops a list item up from nothing to its full size.
     */
    public static void recycleItemAnimation(View view, final ViewAnimationListener listener) {
        AnimatorSet set = scale(view, 0f, 1f, POP_DURATION);
        // The curve is set on the parent and reaches each child, so the item grows past full size
        // and then settles back to 1.
        set.setInterpolator(new OvershootInterpolator());
        set.addListener(toAnimatorListener(listener));
        set.start();
    }

    /**
     * Shrinks and fades the view into the pivot point {x, y}. Scale and alpha are restored once
     * the caller's listener has run, so the view shows whole when it is made visible again.
     */
    public static void playPopOutToRightBottom(final View view, int[] pivotXY, Animator.AnimatorListener listener) {
        // Pivot values are in the view's own pixels: for example, {width, height} puts the shrink
        // point at the bottom-right corner. pivotXY needs at least two entries, and the pivot
        // stays changed after the animation.
        view.setPivotX(pivotXY[0]);
        view.setPivotY(pivotXY[1]);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(view, View.SCALE_X, 1f, 0f),
                ObjectAnimator.ofFloat(view, View.SCALE_Y, 1f, 0f), ObjectAnimator.ofFloat(view, View.ALPHA, 1f, 0f));
        set.setDuration(POP_DURATION);
        set.addListener(listener);
        // This reset touches only the three animated values and leaves the view's visibility to
        // the caller.
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setScaleX(1f);
                view.setScaleY(1f);
                view.setAlpha(1f);
            }
        });
        set.start();
    }

    /**
     * Moves the view along x from "from" to "to" pixels in duration ms.
     */
    public static AnimatorSet animateWalking(View view, int duration, int from, int to, Animator.AnimatorListener listener) {
        AnimatorSet set = new AnimatorSet();
        // Translation is relative to the laid-out position: for example, from 0 to 300 moves the
        // view 300 px right of where layout put it.
        set.play(ObjectAnimator.ofFloat(view, View.TRANSLATION_X, from, to));
        set.setDuration(duration);
        // Linear timing gives a constant speed: 300 px in 1500 ms is 0.2 px per ms.
        set.setInterpolator(new LinearInterpolator());
        if (listener != null) {
            set.addListener(listener);
        }
        set.start();
        // The set is returned already running, so the caller can cancel or pause the walk.
        return set;
    }

    /**
     * Fades the view in (alpha 0 to 1) or out (1 to 0).
     */
    public static void fade(boolean fadeIn, View view, int durationMs, Animator.AnimatorListener listener) {
        // The start value is forced, so a view at alpha 0.5 jumps to 0 (fade in) or to 1 (fade
        // out) before it animates.
        ObjectAnimator animator = fadeIn ? ObjectAnimator.ofFloat(view, View.ALPHA, 0f, 1f)
                : ObjectAnimator.ofFloat(view, View.ALPHA, 1f, 0f);
        animator.setDuration(durationMs);
        if (listener != null) {
            animator.addListener(listener);
        }
        animator.start();
    }

    /**
     * One run of the thumbnail: it rolls distancePx to the left and back, each way in durationMs.
     * The set is not started.
     */
    public static AnimatorSet getBanner(View view, int distancePx, int durationMs, TimeInterpolator interpolator,
                                        Animator.AnimatorListener listener) {
        AnimatorSet rollOut = new AnimatorSet();
        rollOut.playTogether(ObjectAnimator.ofFloat(view, View.TRANSLATION_X, 0, -distancePx),
                ObjectAnimator.ofFloat(view, View.ROTATION, 0, -360));
        AnimatorSet rollBack = new AnimatorSet();
        rollBack.playTogether(ObjectAnimator.ofFloat(view, View.TRANSLATION_X, -distancePx, 0),
                ObjectAnimator.ofFloat(view, View.ROTATION, -360, 0));

        AnimatorSet set = new AnimatorSet();
        set.playSequentially(rollOut, rollBack);
        // The outer duration is applied to each child set, so each half takes durationMs and one
        // run takes twice that.
        set.setDuration(durationMs);
        if (interpolator != null) {
            // With a null interpolator, the animators keep their default curve.
            set.setInterpolator(interpolator);
        }
        set.addListener(listener);
        return set;
    }

    /**
     * Nudges a panel button a fifth of its size towards the panel's screen edge and back.
     */
    public static void playPanelButtonClickAnimation(View view, PANEL_TYPE panelType, Animator.AnimatorListener listener) {
        // The size is read now, so a view that has not been laid out yet (width or height 0) does
        // not move.
        ObjectAnimator animator;
        switch (panelType) {
            case LEFT:
                // Three keyframes go 0, offset, 0: for example, a 100 px wide LEFT button moves to
                // -20 px and back in 300 ms.
                animator = ObjectAnimator.ofFloat(view, View.TRANSLATION_X, 0, -view.getWidth() / 5f, 0);
                break;
            case RIGHT:
                animator = ObjectAnimator.ofFloat(view, View.TRANSLATION_X, 0, view.getWidth() / 5f, 0);
                break;
            case TOP:
                animator = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, 0, -view.getHeight() / 5f, 0);
                break;
            // Any type other than LEFT, RIGHT or TOP nudges the button downwards.
            default:
                animator = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, 0, view.getHeight() / 5f, 0);
                break;
        }
        animator.setDuration(POP_DURATION);
        animator.addListener(listener);
        animator.start();
    }

    private static AnimatorSet scale(View view, float from, float to, int durationMs) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(view, View.SCALE_X, from, to),
                ObjectAnimator.ofFloat(view, View.SCALE_Y, from, to));
        set.setDuration(durationMs);
        return set;
    }

    /**
     * Only start and end are forwarded. A cancelled animation still reaches onAnimationEnd, so the
     * listener hears an end either way.
     */
    private static Animator.AnimatorListener toAnimatorListener(final ViewAnimationListener listener) {
        return new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                listener.onAnimationStart();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                listener.onAnimationEnd();
            }
        };
    }

    /**
     * Start and end of a view animation.
     */
    public interface ViewAnimationListener {
        void onAnimationStart();

        void onAnimationEnd();
    }
}
