/*
 * Extends Dialog with open and close calls and two hooks for subclasses. onDialogFocusChange is
 * fed by the window's focus callback. onDialogWindowVisibilityChange is fed by a frame layout put
 * around every content view. restoreUserOriginalOrientation uses the activity kept at construction
 * together with the recorded state, so a subclass records the state first and restores it later.
 */
package com.dorlebex.sdk.api.general;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Base of the SDK dialogs. It keeps the activity that opened it, opens and closes itself, forwards
 * window focus and window visibility changes to two hooks, and puts back the activity's
 * orientation recorded in mCurrentOrientationState.
 */
public class BaseDialog extends Dialog {

    /**
     * The activity the dialog was created with, or null when the context is not an activity.
     */
    protected Activity mCallingActivity;

    /**
     * A Configuration.ORIENTATION_* value, recorded by subclasses before they change the
     * activity's requested orientation.
     */
    protected int mCurrentOrientationState = Configuration.ORIENTATION_UNDEFINED;

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
        // Any other context, such as an application context, leaves mCallingActivity null, and
        // restoring the orientation then does nothing.
        if (context instanceof Activity) {
            mCallingActivity = (Activity) context;
        }
    }

    public void openDialog() {
        show();
    }

    public void closeDialog() {
        dismiss();
    }

    /**
     * The view is wrapped so the dialog learns when its window is shown or hidden, for example
     * when another app comes to the front.
     */
    @Override
    public void setContentView(View view) {
        // A View subclass is needed because onWindowVisibilityChanged is a View callback with no
        // Dialog counterpart.
        FrameLayout root = new FrameLayout(getContext()) {
            @Override
            protected void onWindowVisibilityChanged(int visibility) {
                super.onWindowVisibilityChanged(visibility);
                // Only VISIBLE counts as shown; INVISIBLE and GONE both report false.
                onDialogWindowVisibilityChange(visibility == View.VISIBLE);
            }
        };
        // The caller's view fills the wrapper, so a MATCH_PARENT layout still covers the whole
        // window.
        root.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        super.setContentView(root);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Every focus change is passed on, whether focus is gained or lost.
        onDialogFocusChange(hasFocus);
    }

    /**
     * Empty by default, so subclasses override only the hooks they need.
     */
    protected void onDialogFocusChange(boolean hasFocus) {
    }

    protected void onDialogWindowVisibilityChange(boolean isVisible) {
    }

    /**
     * Locks the activity back to the orientation it had when the dialog recorded it. When none was
     * recorded, the activity is left to choose.
     */
    protected void restoreUserOriginalOrientation() {
        if (mCallingActivity == null) {
            return;
        }
        if (mCurrentOrientationState == Configuration.ORIENTATION_LANDSCAPE) {
            mCallingActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (mCurrentOrientationState == Configuration.ORIENTATION_PORTRAIT) {
            mCallingActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            // ORIENTATION_UNDEFINED, the initial value, or any other state unlocks the orientation
            // rather than locking it.
            mCallingActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }
}
