/*
 * Runs scale and fade-with-slide animations on SDK views, each started at once with an optional
 * Animator listener.
 */
package com.dorlebex.sdk.api.general.utils;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;

/**
 * Click and list item animations of the SDK views.
 */
public class SdkAnimationsUtils {

    /**
     * The view shrinks to 90% of its size at the deepest point of a click.
     */
    private static final float PRESSED_SCALE = 0.9f;
    private static final int LIST_ITEM_DURATION = 300;

    public static void animateClick(View view, Animator.AnimatorListener listener) {
        // Default timing is 50 ms down and 100 ms up, 150 ms for the whole click.
        animateClick(view, listener, 50, 100);
    }

    /**
     * Scales the view down in pressDurationMs and back up in releaseDurationMs. The listener hears
     * the whole click.
     */
    public static void animateClick(View view, Animator.AnimatorListener listener, int pressDurationMs, int releaseDurationMs) {
        AnimatorSet press = new AnimatorSet();
        press.playTogether(ObjectAnimator.ofFloat(view, View.SCALE_X, 1f, PRESSED_SCALE),
                ObjectAnimator.ofFloat(view, View.SCALE_Y, 1f, PRESSED_SCALE));
        press.setDuration(pressDurationMs);

        AnimatorSet release = new AnimatorSet();
        release.playTogether(ObjectAnimator.ofFloat(view, View.SCALE_X, PRESSED_SCALE, 1f),
                ObjectAnimator.ofFloat(view, View.SCALE_Y, PRESSED_SCALE, 1f));
        release.setDuration(releaseDurationMs);

        AnimatorSet set = new AnimatorSet();
        // The press runs fully before the release, so a listener on the outer set hears start
        // before the press and end after the release.
        set.playSequentially(press, release);
        if (listener != null) {
            set.addListener(listener);
        }
        set.start();
    }

    /**
     * Fades a list item in while it rises 20 dp into place. The set is started here; the caller
     * keeps it to replay it.
     */
    public static AnimatorSet animateListItem(Context context, View view, Animator.AnimatorListener listener) {
        AnimatorSet set = new AnimatorSet();
        // The item starts fully transparent and 20 dp below its place (60 px at density 3), and
        // both values reach rest together in 300 ms.
        set.playTogether(ObjectAnimator.ofFloat(view, View.ALPHA, 0f, 1f),
                ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, Utils.dpTOpx(context, 20), 0f));
        set.setDuration(LIST_ITEM_DURATION);
        if (listener != null) {
            set.addListener(listener);
        }
        set.start();
        // Starting the returned set again replays it from the forced start values.
        return set;
    }
}
