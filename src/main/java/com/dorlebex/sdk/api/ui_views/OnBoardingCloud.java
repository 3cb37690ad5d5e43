/*
 * Custom image view sized from an image file's pixel dimensions, or from a fixed fallback size,
 * multiplied by a screen scale factor, and measured at that size whatever its parent asks. When
 * the file is null or missing, it paints a cloud of seven white circles with centered text.
 * Otherwise the first draw loads the file into the view through Picasso.
 */
package com.dorlebex.sdk.api.ui_views;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.widget.ImageView;

import com.dorlebex.sdk.api.general.utils.ScreenUtils;
import com.dorlebex.sdk.api.picasso_related.PicassoOk;

import java.io.File;

public class OnBoardingCloud extends ImageView {

    private final String TAG = ExitButton.class.getSimpleName();

    private Paint mTextPaint;

    private Paint mWhitePaint;

    /**
     * Image shown by this view; when it is null or not on disk, the view draws its own fallback
     * cloud instead.
     */
    private File mImageFile;

    /**
     * Size in pixels after scaling; the measured size and every drawing coordinate derive from
     * this and mHeight.
     */
    private int mWidth;

    private int mHeight;

    public OnBoardingCloud(Context context, File imageFile) {
        super(context);
        mImageFile = imageFile;
        setScaleType(ScaleType.FIT_XY);
        initView();
    }

    private void drawCenter(Canvas canvas, Paint paint, String text) {
        int cHeight = canvas.getClipBounds().height();
        int cWidth = canvas.getClipBounds().width();
        Rect r = new Rect();
        paint.setTextAlign(Paint.Align.LEFT);
        paint.getTextBounds(text, 0, text.length(), r);
        // Uses the text's tight bounds so the drawn glyphs, not the origin, are centered; e.g. a
        // 200 by 100 clip with bounds left 2, width 80, height 30 and bottom 6 gives x = 100 − 40
        // − 2 = 58 and baseline y = 50 + 15 − 6 = 59.
        float x = cWidth / 2f - r.width() / 2f - r.left;
        float y = cHeight / 2f + r.height() / 2f - r.bottom;
        canvas.drawText(text, x, y, paint);
    }

    private void initImageParameters() {
        float scaleFactor = ScreenUtils.getScaleFactor(getContext());
        // Fallback pixel size, used when there is no readable image.
        mWidth = 852;
        mHeight = 801;
        if (mImageFile != null && mImageFile.exists()) {
            BitmapFactory.Options onBoardingCloudOptions = new BitmapFactory.Options();
            // Only the header is decoded, giving outWidth and outHeight without allocating pixels;
            // a failed decode leaves outWidth not positive, so the fallback size stays.
            onBoardingCloudOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(mImageFile.getAbsolutePath(), onBoardingCloudOptions);
            if (onBoardingCloudOptions.outWidth > 0) {
                mWidth = onBoardingCloudOptions.outWidth;
                mHeight = onBoardingCloudOptions.outHeight;
            }
        }

        // The scale applies to either size, e.g. a factor of 0.5 turns 852 by 801 into 426 by 400
        // (400.5 truncated).
        mWidth = (int) (mWidth * scaleFactor);
        mHeight = (int) (mHeight * scaleFactor);
    }

    private void initPaints() {
        mWhitePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mWhitePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mWhitePaint.setColor(Color.WHITE);

        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mTextPaint.setColor(Color.parseColor("#04a0e1"));
        // Text size is proportional to the scaled height, e.g. a height of 400 px gives text of
        // about 25 px.
        mTextPaint.setTextSize(0.062421974f * mHeight);

        setLayerType(LAYER_TYPE_SOFTWARE, mTextPaint);
    }

    private void initView() {
        initImageParameters();
        initPaints();
    }

    private void loadImage() {
        // The drawable check means Picasso is asked only until a drawable has been set, not on
        // every redraw.
        if (mImageFile != null && mImageFile.exists() && getDrawable() == null)
            PicassoOk.getPicasso(getContext()).load(mImageFile).into(OnBoardingCloud.this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // All circles share a radius of 0.21624413 × width, with centers given as fractions of
        // width and height; e.g. a width of 426 gives a radius of about 92 px.
        if (mImageFile == null || !mImageFile.exists()) {
            canvas.drawCircle(0.55353284f * mWidth, 0.7720849f * mHeight, 0.21624413f * mWidth, mWhitePaint);
            canvas.drawCircle(0.4471831f * mWidth, 0.2278402f * mHeight, 0.21624413f * mWidth, mWhitePaint);
            canvas.drawCircle(0.21596244f * mWidth, 0.43508115f * mHeight, 0.21624413f * mWidth, mWhitePaint);
            canvas.drawCircle(0.28403756f * mWidth, 0.6048689f * mHeight, 0.21624413f * mWidth, mWhitePaint);
            canvas.drawCircle(0.78403753f * mWidth, 0.5699126f * mHeight, 0.21624413f * mWidth, mWhitePaint);
            canvas.drawCircle(0.7699531f * mWidth, 0.3764045f * mHeight, 0.21624413f * mWidth, mWhitePaint);
            canvas.drawCircle(0.62089205f * mWidth, 0.4563046f * mHeight, 0.21624413f * mWidth, mWhitePaint);
            drawCenter(canvas, mTextPaint, "Surprise!");
        } else
            loadImage();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores both measure specs, so the parent's constraints never change this view's size.
        setMeasuredDimension(mWidth, mHeight);
    }

}
