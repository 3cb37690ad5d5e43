/*
 * Runs a two-view walk-and-push animation on a Handler. Callers store distances with setDistance,
 * and then any delivered message starts two walking animations of equal duration on the weakly
 * held pushed and walker views. cancel stops both animator sets and drops queued messages.
 */
package com.dorlebex.sdk.api.ui_views.dorlebex_banner;

import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.dorlebex.sdk.api.general.animations.GenAnimator;

import java.io.File;
import java.lang.ref.WeakReference;

class WalkAndPushAnimationHandler extends Handler {
    private final WeakReference<View> mWalkerViewReference;
    final WeakReference<View> mPushedViewReference;
    boolean mIsIgnoringMessages;
    File mPopSoundFile;
    private int mStartDistance;
    private int mDistance;
    private AnimatorSet mAnimatorSet;
    private AnimatorSet mPushedAnimatorSet;

    public WalkAndPushAnimationHandler(File popSoundFile, View walkerView, View pushedView) {
        mWalkerViewReference = new WeakReference<>(walkerView);
        mPushedViewReference = new WeakReference<>(pushedView);
        mIsIgnoringMessages = false;
        mPopSoundFile = popSoundFile;
    }

    public void cancel() {
        mIsIgnoringMessages = true;
        if (mAnimatorSet != null) mAnimatorSet.cancel();
        if (mPushedAnimatorSet != null) mPushedAnimatorSet.cancel();
        // Only messages whose what is 0 are dropped; other codes stay queued.
        removeMessages(0);
        removeCallbacks(null);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        mIsIgnoringMessages = false;

        // Animation duration grows with the square of the walked distance
        float duration = mDistance * mDistance * 0.035F;
        // With setDistance(20, 100), duration is 100*100*0.035 = 350, and the pushed view gets 0
        // and 120 while the walker gets -20 and 100. The int cast truncates, so a distance of 5
        // gives 0.875, which becomes 0.
        mPushedAnimatorSet = GenAnimator.animateWalking(mPushedViewReference.get(), (int) duration, 0, mDistance + mStartDistance, null);

        mAnimatorSet = GenAnimator.animateWalking(mWalkerViewReference.get(), (int) duration, -mStartDistance, mDistance,
                new AnimatorListenerAdapter() {
                });
    }

    /**
     * Call this before the message is handled, because both fields default to 0, which gives a
     * zero duration.
     */
    public void setDistance(int startDistance, int distance) {
        mStartDistance = startDistance;
        mDistance = distance;
    }

}
