/*
 * ImageView sized by its own rule rather than by its parent: the screen width, and a height
 * derived from the longer screen side, with the image stretched to fill (FIT_XY). PicassoOk loads
 * the background file asynchronously, while a null or missing file falls back at once to a solid
 * colour.
 */
package com.dorlebex.sdk.api.ui_views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.widget.ImageView;

import com.dorlebex.sdk.api.general.utils.Utils;
import com.dorlebex.sdk.api.picasso_related.PicassoOk;

import java.io.File;

/**
 * Background of the bottom bar: the screen width, and BACKGROUND_RATIO of the longer screen side
 * high, so it matches the bottom padding of the feed list. It shows the image file when it exists,
 * and a plain blue band otherwise.
 */
public class BottomBarView extends ImageView {

    private int mWidth;
    private int mHeight;

    public BottomBarView(Context context, File backgroundFile) {
        super(context);
        setScaleType(ScaleType.FIT_XY);
        Point screenSize = Utils.getScreenSize(context);
        mWidth = screenSize.x;
        mHeight = (int) (Math.max(screenSize.x, screenSize.y) * DorlebexBottomBar.BACKGROUND_RATIO);
        if (backgroundFile != null && backgroundFile.exists()) {
            PicassoOk.getPicasso(context).load(backgroundFile).into(this);
        } else {
            setBackgroundColor(Color.parseColor("#04a0e1"));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's measure specs are ignored, so this view always takes the size computed in
        // the constructor.
        setMeasuredDimension(mWidth, mHeight);
    }
}
