/*
 * ImageView that stretches its image to fill its bounds (FIT_XY) and plays no click sound. A file
 * that exists is loaded asynchronously through PicassoOk, and a null or missing file gets a white
 * XViewDrawable instead.
 */
package com.dorlebex.sdk.api.ui_views;

import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;

import com.dorlebex.sdk.api.picasso_related.PicassoOk;
import com.dorlebex.sdk.api.ui_views.custom_drawables.XViewDrawable;

import java.io.File;

/**
 * The feed's exit button. It shows the image file when it exists, and a white "X" otherwise.
 */
public class ExitButton extends ImageView {

    public ExitButton(Context context, File imageFile) {
        super(context);
        setScaleType(ScaleType.FIT_XY);
        setSoundEffectsEnabled(false);
        if (imageFile != null && imageFile.exists()) {
            PicassoOk.getPicasso(context).load(imageFile).into(this);
        } else {
            setImageDrawable(new XViewDrawable(context, Color.WHITE));
        }
    }
}
