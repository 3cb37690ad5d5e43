/*
 * A Picasso transformation that draws the source through a bitmap shader into a new transparent
 * bitmap of the same size, leaving the margin clear. It recycles the source as Picasso requires
 * when a new bitmap is returned. key() puts all three settings into Picasso's cache key, so images
 * with different corners are cached apart.
 */
package com.dorlebex.sdk.api.picasso_related;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Rounds the corners of an image by radius pixels, inside a margin of margin pixels. With
 * onlyTopLeftCorner, only the top-left corner is rounded: the promoted badge sits in the top-left
 * corner of a rounded item.
 */
public class RoundedTransformation implements Transformation {

    private final int radius;
    private final int margin;
    private final boolean onlyTopLeftCorner;

    public RoundedTransformation(int radius, int margin) {
        this(radius, margin, false);
    }

    public RoundedTransformation(int radius, int margin, boolean onlyTopLeftCorner) {
        this.radius = radius;
        this.margin = margin;
        this.onlyTopLeftCorner = onlyTopLeftCorner;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

        Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        float right = source.getWidth() - margin;
        float bottom = source.getHeight() - margin;
        // The shader paints the source's own pixels inside the rounded rectangle. For example, a
        // 200x200 source with margin 10 and radius 20 keeps the area from 10 to 190 with 20 px
        // corner arcs.
        canvas.drawRoundRect(new RectF(margin, margin, right, bottom), radius, radius, paint);
        if (onlyTopLeftCorner) {
            // square off the other three corners
            canvas.drawRect(margin + radius, margin, right, bottom, paint);
            // These two rectangles start past the radius, one to the right and one below, so
            // together they cover every corner but the top-left.
            canvas.drawRect(margin, margin + radius, right, bottom, paint);
        }

        if (source != output) {
            // A new bitmap was created above, so the source is no longer needed once its pixels
            // are copied.
            source.recycle();
        }
        return output;
    }

    @Override
    public String key() {
        // Every parameter appears in the key, because Picasso reuses a cached result only when the
        // keys match.
        return "rounded(radius=" + radius + ", margin=" + margin + ", topLeft=" + onlyTopLeftCorner + ")";
    }
}
