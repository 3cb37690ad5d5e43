/*
 * Drawable that paints two diagonal, round-capped strokes across the middle half of its bounds.
 * The stroke width starts at 2 dp and is widened while drawing to suit larger bounds. Alpha and
 * colour filter go straight to the paint and trigger a redraw.
 */
package com.dorlebex.sdk.api.ui_views.custom_drawables;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A close sign: an "X" of two strokes in the given colour, inset from the bounds.
 */
public class XViewDrawable extends Drawable {

    private final Paint mPaint;

    public XViewDrawable(Context context, int color) {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setColor(color);
        // At least 2 dp, so the sign stays visible when the bounds are small.
        mPaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // For 48 x 48 px bounds the inset is 12, so the lines run from 12 to 36 and the width
        // becomes at least 4 px; because of max, the width never shrinks again for later, smaller
        // bounds.
        float inset = Math.min(bounds.width(), bounds.height()) * 0.25f;
        mPaint.setStrokeWidth(Math.max(mPaint.getStrokeWidth(), inset / 3));
        canvas.drawLine(bounds.left + inset, bounds.top + inset, bounds.right - inset, bounds.bottom - inset, mPaint);
        canvas.drawLine(bounds.right - inset, bounds.top + inset, bounds.left + inset, bounds.bottom - inset, mPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // TRANSLUCENT, because most pixels are left untouched and the strokes are anti-aliased.
        return PixelFormat.TRANSLUCENT;
    }
}
