/*
 * Draws a filled, anti-aliased white circle and always measures itself to a fixed square computed
 * once from the screen size, ignoring the parent's size limits. It is clickable, but its click
 * sound is turned off.
 */
package com.dorlebex.sdk.api.ui_views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.View;

import com.dorlebex.sdk.api.general.utils.Utils;

/**
 * The "about" button of the bottom bar: a white disc whose side is 5.8% of the shorter screen
 * side.
 */
public class AboutDorlebexView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mSize;

    public AboutDorlebexView(Context context) {
        super(context);
        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.FILL);
        Point screenSize = Utils.getScreenSize(context);
        // For a 1080 x 1920 screen this is 0.058 * 1080 = 62.64, truncated to 62 px.
        mSize = (int) (0.058f * Math.min(screenSize.x, screenSize.y));
        setClickable(true);
        setSoundEffectsEnabled(false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(mSize, mSize);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The radius is half the shorter side, so the disc fills the square and stays round if the
        // parent lays the view out non-square.
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, mPaint);
    }
}
