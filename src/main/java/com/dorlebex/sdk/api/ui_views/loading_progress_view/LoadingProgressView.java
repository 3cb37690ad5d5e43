/*
 * Spinner made of a static three-quarter arc, redrawn to fit the view, and a property animator
 * that rotates the whole view. startLoadingAnimation and stopLoadingAnimation drive it, and each
 * may be called repeatedly.
 */
package com.dorlebex.sdk.api.ui_views.loading_progress_view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * A spinning arc shown while content is loading.
 */
public class LoadingProgressView extends View {

    private static final int ROTATION_DURATION_MS = 1000;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mArcRect = new RectF();
    private ObjectAnimator mRotationAnimator;

    public LoadingProgressView(Context context) {
        super(context);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setColor(Color.parseColor("#39b0c5"));
    }

    /**
     * Starts rotating the arc until stopLoadingAnimation is called.
     */
    public void startLoadingAnimation() {
        // The animator is created on the first start and reused; it makes one full turn per second
        // at constant speed and repeats without end.
        if (mRotationAnimator == null) {
            mRotationAnimator = ObjectAnimator.ofFloat(this, View.ROTATION, 0f, 360f);
            mRotationAnimator.setDuration(ROTATION_DURATION_MS);
            mRotationAnimator.setRepeatCount(ValueAnimator.INFINITE);
            mRotationAnimator.setInterpolator(new LinearInterpolator());
        }
        // isStarted keeps a second start call from restarting the turn at 0 degrees, which would
        // make the spinner jump.
        if (!mRotationAnimator.isStarted()) {
            mRotationAnimator.start();
        }
    }

    public void stopLoadingAnimation() {
        if (mRotationAnimator != null) {
            mRotationAnimator.cancel();
        }
        // cancel leaves the view at whatever angle it reached, so the rotation is reset to 0
        // explicitly.
        setRotation(0f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is a tenth of the shorter side; the arc covers three quarters of a circle.
        float stroke = Math.min(getWidth(), getHeight()) / 10f;
        mPaint.setStrokeWidth(stroke);
        // Insetting by the stroke width keeps the thick stroke inside the view; for 100 x 100 the
        // stroke is 10 and the arc's box runs from 10 to 90.
        mArcRect.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        // Starts at 0 degrees, the 3 o'clock position, and sweeps 270 clockwise, leaving a quarter
        // gap; false draws an open arc with no lines to the centre.
        canvas.drawArc(mArcRect, 0, 270, false, mPaint);
    }
}
