package com.dorlebex.sdk.api.ui_views.panel_view;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.widget.ImageView;

import com.dorlebex.sdk.api.general.animations.GenAnimator;
import com.dorlebex.sdk.api.general.assets_handling.ImageAssetsUtils;
import com.dorlebex.sdk.api.general.utils.SDKLogger;
import com.dorlebex.sdk.api.general.utils.ScreenUtils;
import com.dorlebex.sdk.api.general.utils.SharedPreferencesUtils;
import com.dorlebex.sdk.api.picasso_related.PicassoOk;

import java.io.File;

/**
 * This is an image used for the Panel handle and bottom buttons.
 * It will be drawn if there isn't an actual image available, otherwise the image is loaded into it.
 * Right now there are 5 types: handle open, handle close, exit, about, parental_lock (locked and unlocked)
 */
class PanelButton extends ImageView {

    private final String TAG = PanelButton.class.getSimpleName();

    // Sizing
    private static final int BUTTON_DEFAULT_RATION_SIZE = 142;
    private int mWidth;
    private int mHeight;

    // Painting and Drawing
    private Paint mPaint;
    private int mBaseColor;
    private RectF mWhiteBackgroundRectF;
    private RectF mWhiteBackgroundRectFL;
    private RectF mWhiteBackgroundRectFR;
    private RectF mWhiteBackgroundRoundedRectF;
    private RectF mLockBodyRectF;
    private RectF mLockIconRectF;

    // Drawable types
    private PANEL_BUTTON_TYPE mButtonType;
    PANEL_TYPE mPanelType;
    private RoundedCornerDirection mRoundedCornerDirection = RoundedCornerDirection.LEFT;

    // Handling image load
    private File mImageFile;

    // Interfaces
    PanelButtonListener mPanelButtonListener;

    // Variables
    private boolean mIsLockActive;
    int mAnimationType;

    /**
     * Constructor
     *
     * @param context    - the app context
     * @param panelType  - The panels' type (TOP, RIGHT, BOTTOM, LEFT) for distribution of the button types
     * @param buttonType - The button's type (HANDLE_OPEN etc..)
     */
    public PanelButton(Context context, PANEL_TYPE panelType, PANEL_BUTTON_TYPE buttonType, PanelButtonListener buttonListener) {
        super(context);
        mPanelType = panelType;
        mButtonType = buttonType;
        mPanelButtonListener = buttonListener;
        setScaleType(ImageView.ScaleType.FIT_XY);
        initView();
    }

    /**
     * Initialise the local image file according to the button type
     */
    private void initImageFile() {
        switch (mButtonType) {
            case HANDLE_OPEN:
                mImageFile = ImageAssetsUtils.getAssetFile(getContext(), ImageAssetsUtils.APP_ASSET_TYPE.PANEL_BUTTON_HANDLE);
                break;
            case HANDLE_CLOSE:
                mImageFile = ImageAssetsUtils.getAssetFile(getContext(), ImageAssetsUtils.APP_ASSET_TYPE.PANEL_BUTTON_HANDLE);
                break;
            case EXIT:
                mImageFile = ImageAssetsUtils.getAssetFile(getContext(), ImageAssetsUtils.APP_ASSET_TYPE.PANEL_BUTTON_EXIT);
                break;
            case ABOUT_DORLEBEX:
                mImageFile = ImageAssetsUtils.getAssetFile(getContext(), ImageAssetsUtils.APP_ASSET_TYPE.PANEL_BUTTON_ABOUT_DORLEBEX);
                break;
            case PARENTAL_LOCK:
                mImageFile = ImageAssetsUtils.getAssetFile(getContext(), ImageAssetsUtils.APP_ASSET_TYPE.PANEL_BUTTON_PARENTAL_LOCK);
                break;
        }
    }

    /**
     * Initialise the image width and height from the shared preferences file
     */
    private void initImageParameters() {
        float screenScaleFactor = ScreenUtils.getScaleFactor(getContext());  // initial scale factor

        mWidth = 130;
        mHeight = 130;
        mAnimationType = 1;
        // get value from preferences and change size accordingly (if an image file exists)
        if (mImageFile != null && mImageFile.exists()) {
            // The stored sizes are read only when an image file exists. Their default is 142, not
            // the 130 used without a file. If a parse fails partway, the fields parsed before it
            // keep their values: a good width with a bad height gives the stored width, height 130
            // and animation 1.
            String pref_width = SharedPreferencesUtils.loadSharedPreferencesData(getContext(), "PANEL_BUTTON_WIDTH", String.valueOf(BUTTON_DEFAULT_RATION_SIZE), Context.MODE_PRIVATE);
            String pref_height = SharedPreferencesUtils.loadSharedPreferencesData(getContext(), "PANEL_BUTTON_HEIGHT", String.valueOf(BUTTON_DEFAULT_RATION_SIZE), Context.MODE_PRIVATE);
            String pref_animation = SharedPreferencesUtils.loadSharedPreferencesData(getContext(), "PANEL_BUTTON_ANIMATION", "1", Context.MODE_PRIVATE);
            try {
                mWidth = Integer.parseInt(pref_width);
                mHeight = Integer.parseInt(pref_height);
                mAnimationType = Integer.parseInt(pref_animation);
            } catch (Exception e) {
                SDKLogger.printErrorLog(TAG, "Error when trying to init image parameters: " + e.getMessage());
            }
        }
        // calculate the actual size of the image to be presented.
        mWidth = (int) (mWidth * screenScaleFactor);
        mHeight = (int) (mHeight * screenScaleFactor);
    }

    /**
     * Sets the onClick animation to the button
     */
    private void initOnClickAnimation() {

        this.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mPanelButtonListener != null) {
                    mPanelButtonListener.onClickStarted();
                }
                // Only type 1 plays an animation. For any other value onClickStarted fires but
                // onClickEnd is never called.
                switch (mAnimationType) {

                    case 1:
                        GenAnimator.playPanelButtonClickAnimation(v, mPanelType, new Animator.AnimatorListener() {

                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                if (mPanelButtonListener != null) {
                                    mPanelButtonListener.onClickEnd();
                                }
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        });
                        break;
                }
            }
        });
    }

    /**
     * Initialise the views paints
     */
    private void initPaints() {

        mBaseColor = Color.WHITE;  // the default color of the paint base

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaint.setColor(mBaseColor);

        setLayerType(LAYER_TYPE_SOFTWARE, mPaint);
    }

    /**
     * Initialize the views' rects and its magnitude
     */
    private void initRectF() {

        // Lock
        float lockBodyL = 37f / BUTTON_DEFAULT_RATION_SIZE;
        float lockBodyT = 58f / BUTTON_DEFAULT_RATION_SIZE;
        float lockBodyR = 104f / BUTTON_DEFAULT_RATION_SIZE;
        float lockBodyB = 108f / BUTTON_DEFAULT_RATION_SIZE;
        mLockBodyRectF = new RectF(lockBodyL * mWidth, lockBodyT * mHeight, lockBodyR * mWidth, lockBodyB * mHeight);

        float lockIconL = 68f / BUTTON_DEFAULT_RATION_SIZE;
        float lockIconT = 78f / BUTTON_DEFAULT_RATION_SIZE;
        float lockIconR = 74f / BUTTON_DEFAULT_RATION_SIZE;
        float lockIconB = 97f / BUTTON_DEFAULT_RATION_SIZE;
        mLockIconRectF = new RectF(lockIconL * mWidth, lockIconT * mHeight, lockIconR * mWidth, lockIconB * mHeight);

        // background rect on the panel side
        switch (mPanelType) {

            case LEFT:
                mWhiteBackgroundRectF = new RectF(0, 0, mWidth / 2, mHeight);
                break;

            case TOP:
                mWhiteBackgroundRectF = new RectF(0, 0, mWidth, mHeight / 2);
                break;

            case RIGHT:
                mWhiteBackgroundRectF = new RectF(mWidth / 2, 0, mWidth, mHeight);
                break;

            case BOTTOM:
                mWhiteBackgroundRectF = new RectF(0, mHeight / 2, mWidth, mHeight);
                // Only BOTTOM sets these half rects. For other panel types the extra square-corner
                // step in onDraw is skipped while they are null.
                mWhiteBackgroundRectFL = new RectF(0, mHeight, mWidth / 2, 0);
                mWhiteBackgroundRectFR = new RectF(mWidth / 2, mHeight, mWidth, 0);
                break;

        }

        // rounded rect for all types
        mWhiteBackgroundRoundedRectF = new RectF(0, 0, mWidth, mHeight);
    }

    /**
     * Initialise the view, calling other necessary init methods
     */
    private void initView() {
        // Order matters. The file must be known before sizing, because stored sizes apply only
        // when it exists, and mWidth/mHeight must be set before initRectF scales the rects from
        // them.
        initImageFile();
        initImageParameters();
        initPaints();
        initRectF();
        initOnClickAnimation();
    }

    /**
     * Load the button image
     */
    private void loadImage() {

        // The load is skipped once a drawable is set, so repeated onDraw calls do not restart it.
        // setPanelButtonType clears the drawable so that a new file is loaded.
        if (mImageFile.exists() && getDrawable() == null && mImageFile != null) {
            // load local image to view
            PicassoOk.getPicasso(getContext()).load(mImageFile).into(this);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // When an image file exists, nothing is drawn here and the file is handed to Picasso
        // instead. The vector fallback below runs only while the file is missing, so mImageFile
        // must be non-null by the time the view draws.
        if (!mImageFile.exists()) {

            // mid point
            float midX = mWidth * 0.5f;
            float midY = mHeight * 0.5f;

            // paint background
            mPaint.setColor(mBaseColor);
            // The corner radius is 50/142 ≈ 0.352 of the width, about 45.8 px for a 130 px wide
            // button.
            float r = (50f / BUTTON_DEFAULT_RATION_SIZE);

            // rect
            canvas.drawRect(mWhiteBackgroundRectF, mPaint);

            // square corner
            if (mWhiteBackgroundRectFL != null && mWhiteBackgroundRectFR != null) {

                // RIGHT squares off the left half and LEFT squares off the right half, leaving
                // only the named side rounded. This setting takes effect only on the next redraw,
                // because setRoundedCornerDirection does not invalidate.
                switch (mRoundedCornerDirection) {
                    case RIGHT:
                        canvas.drawRect(mWhiteBackgroundRectFL, mPaint);
                        break;
                    case LEFT:
                        canvas.drawRect(mWhiteBackgroundRectFR, mPaint);
                        break;
                }
            }

            // rounded rect
            canvas.drawRoundRect(mWhiteBackgroundRoundedRectF, r * mWidth, r * mWidth, mPaint);


            switch (mButtonType) {

                case HANDLE_OPEN:

                    // set color
                    mPaint.setColor(Color.parseColor("#39b0c5"));

                    // vertical nav bar drawing
                    float L = 62f / BUTTON_DEFAULT_RATION_SIZE;
                    float T = 28f / BUTTON_DEFAULT_RATION_SIZE;
                    float R = 80f / BUTTON_DEFAULT_RATION_SIZE;
                    float B = 114f / BUTTON_DEFAULT_RATION_SIZE;
                    canvas.drawRect(L * mWidth, T * mHeight, R * mWidth, B * mHeight, mPaint);

                    // horizontal nav bar drawing
                    // rotate the canvas
                    int res1 = canvas.save();
                    canvas.rotate(90, midX, midY);
                    canvas.drawRect(L * mWidth, T * mHeight, R * mWidth, B * mHeight, mPaint);
                    // restore canvas
                    canvas.restoreToCount(res1);

                    break;

                case HANDLE_CLOSE:

                    // set color
                    mPaint.setColor(Color.parseColor("#39b0c5"));

                    // bar dimensions
                    float L1 = 62f / BUTTON_DEFAULT_RATION_SIZE;
                    float T1 = 28f / BUTTON_DEFAULT_RATION_SIZE;
                    float R1 = 80f / BUTTON_DEFAULT_RATION_SIZE;
                    float B1 = 114f / BUTTON_DEFAULT_RATION_SIZE;

                    // rotate the canvas
                    int res2 = canvas.save();
                    canvas.rotate(45, midX, midY);
                    canvas.drawRect(L1 * mWidth, T1 * mHeight, R1 * mWidth, B1 * mHeight, mPaint);
                    // restore canvas
                    canvas.restoreToCount(res2);

                    // rotate the canvas the other way
                    int res3 = canvas.save();
                    canvas.rotate(-45, midX, midY);
                    canvas.drawRect(L1 * mWidth, T1 * mHeight, R1 * mWidth, B1 * mHeight, mPaint);
                    // restore canvas
                    canvas.restoreToCount(res3);

                    break;

                case ABOUT_DORLEBEX:
                    // leftmost circle
                    mPaint.setColor(Color.parseColor("#d90000"));
                    float leftCircleR = 22.5f / BUTTON_DEFAULT_RATION_SIZE;
                    float leftCircleX = 42.5f / BUTTON_DEFAULT_RATION_SIZE;
                    float leftCircleY = 82.5f / BUTTON_DEFAULT_RATION_SIZE;
                    // Radii scale by mWidth only, so circles stay round. Centres scale per axis
                    // and spread apart if width and height differ.
                    canvas.drawCircle(leftCircleX * mWidth, leftCircleY * mHeight, leftCircleR * mWidth, mPaint);

                    // rightmost circle
                    mPaint.setColor(Color.parseColor("#4aaed3"));
                    float rightCircleR = 22.5f / BUTTON_DEFAULT_RATION_SIZE;
                    float rightCircleX = 99.5f / BUTTON_DEFAULT_RATION_SIZE;
                    float rightCircleY = 82.5f / BUTTON_DEFAULT_RATION_SIZE;
                    canvas.drawCircle(rightCircleX * mWidth, rightCircleY * mHeight, rightCircleR * mWidth, mPaint);

                    // Top circle
                    mPaint.setColor(Color.parseColor("#f7da32"));
                    float topCircleR = 25f / BUTTON_DEFAULT_RATION_SIZE;
                    // These fractions are the same 142-unit grid: 71.5/142 and 45.5/142.
                    float topCircleX = 0.5035211268f;
                    float topCircleY = 0.3204225352f;
                    canvas.drawCircle(topCircleX * mWidth, topCircleY * mHeight, topCircleR * mWidth, mPaint);

                    // Left half circle
                    mPaint.setColor(Color.parseColor("#f79e3d"));
                    float leftHalfCircleR = 22.5f / BUTTON_DEFAULT_RATION_SIZE;
                    // 43.5/142 and 58.5/142. The right circle mirrors it at 98.5/142.
                    float leftHalfCircleX = 0.3063380282f;
                    float leftHalfCircleY = 0.4119718310f;
                    canvas.drawCircle(leftHalfCircleX * mWidth, leftHalfCircleY * mHeight, leftHalfCircleR * mWidth, mPaint);

                    // Right half circle
                    mPaint.setColor(Color.parseColor("#a7d125"));
                    float rightHalfCircleR = 22.5f / BUTTON_DEFAULT_RATION_SIZE;
                    float rightHalfCircleX = 0.6936619718f;
                    float rightHalfCircleY = 0.4119718310f;
                    canvas.drawCircle(rightHalfCircleX * mWidth, rightHalfCircleY * mHeight, rightHalfCircleR * mWidth, mPaint);

                    // The small middle circle (used to give effect as if the other circles are in a circle and not just a puzzle piece)
                    mPaint.setColor(mBaseColor);
                    float middleCircleX = 0.5f;
                    float middleCircleY = 0.52112676056338028169014084507042f;
                    float middleCircleR = 25f / BUTTON_DEFAULT_RATION_SIZE;
                    canvas.drawCircle(middleCircleX * mWidth, middleCircleY * mHeight, middleCircleR * mWidth, mPaint);

                    break;

                case PARENTAL_LOCK:

                    if (mIsLockActive) {
                        float outerCircleX = 0.5f;
                        // 51/142. The ring is a 29-unit circle with a 17-unit base-colored circle
                        // drawn over it.
                        float outerCircleY = 0.359154930f;
                        float outerCircleR = 29f / BUTTON_DEFAULT_RATION_SIZE;
                        mPaint.setColor(Color.parseColor("#39b0c5"));
                        canvas.drawCircle(outerCircleX * mWidth, outerCircleY * mHeight, outerCircleR * mWidth, mPaint);

                        // paint inner part of the circle
                        float innerCircleR = 17f / BUTTON_DEFAULT_RATION_SIZE;
                        mPaint.setColor(mBaseColor);
                        canvas.drawCircle(outerCircleX * mWidth, outerCircleY * mHeight, innerCircleR * mWidth, mPaint);
                    }
                    // not locked
                    else
                    {
                        float outerCircleX = 0.5f;
                        float outerCircleY = 0.359154930f;
                        float outerCircleR = 29f / BUTTON_DEFAULT_RATION_SIZE;
                        mPaint.setColor(Color.parseColor("#fe9400"));
                        canvas.drawCircle(outerCircleX * mWidth, outerCircleY * mHeight, outerCircleR * mWidth, mPaint);

                        // paint key
                        // rotate the canvas
                        float keyPivotX = 0.69014084507042253521126760563380f;
                        float keyPivotY = 0.36971830985915492957746478873239f;
                        int res = canvas.save();
                        canvas.rotate(-45, keyPivotX * mWidth, keyPivotY * mHeight);
                        // create key bar
                        float keyL = 72f / BUTTON_DEFAULT_RATION_SIZE;
                        float keyT = 36f / BUTTON_DEFAULT_RATION_SIZE;
                        float keyR = 124f / BUTTON_DEFAULT_RATION_SIZE;
                        float keyB = 69f / BUTTON_DEFAULT_RATION_SIZE;
                        mPaint.setColor(mBaseColor);
                        canvas.drawRect(keyL * mWidth, keyT * mHeight, keyR * mWidth, keyB * mHeight, mPaint);
                        // restore canvas
                        canvas.restoreToCount(res);

                        // paint inner part of the circle
                        float outerCircleCCX = 0.5f;
                        float outerCircleCCY = 0.359154930f;
                        float innerCircleR = 17f / BUTTON_DEFAULT_RATION_SIZE;
                        mPaint.setColor(mBaseColor);
                        canvas.drawCircle(outerCircleCCX * mWidth, outerCircleCCY * mHeight, innerCircleR * mWidth, mPaint);
                    }
                    // Lock Background
                    mPaint.setColor(Color.parseColor("#39b0c5"));
                    float lockCornerRadius = (10f / BUTTON_DEFAULT_RATION_SIZE);
                    canvas.drawRoundRect(mLockBodyRectF, lockCornerRadius * mWidth, lockCornerRadius * mWidth, mPaint);

                    // lock
                    mPaint.setColor(mBaseColor);
                    canvas.drawRect(mLockIconRectF, mPaint);

                    // keyhole
                    float radius = (8f / BUTTON_DEFAULT_RATION_SIZE);
                    // 78/142, inside the lock body that spans 58 to 108 on the grid.
                    canvas.drawCircle(0.5f * mWidth, 0.5492957746478873f * mHeight, radius * mWidth, mPaint);

                    break;
            }
        } else {
            loadImage();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored. The view always takes the size computed in
        // initImageParameters, and setPanelButtonType does not recompute it.
        setMeasuredDimension(mWidth, mHeight);
    }

    /**
     * Sets the base color of the button image
     *
     * @param baseColor - the color
     */
    public void setBaseColor(int baseColor) {
        mBaseColor = baseColor;
        invalidate();
    }

    /**
     * Sets the lock active flag to be used when button is parental lock
     *
     * @param lockActive - the lock active flag's value
     */
    public void setIsLockActive(boolean lockActive) {
        mIsLockActive = lockActive;
        invalidate();
    }

    /**
     * Sets the button type
     *
     * @param panelButtonType - the button type
     */
    public void setPanelButtonType(PANEL_BUTTON_TYPE panelButtonType) {
        mButtonType = panelButtonType;

        // The current drawable is cleared so loadImage will load the new type's file. The size and
        // rects are kept as they are.
        setImageDrawable(null);
        initImageFile();

        invalidate();
    }

    /**
     * Sets the panel type
     *
     * @param panelType - the panel type
     */
    public void setPanelType(PANEL_TYPE panelType) {
        this.mPanelType = panelType;

        // The rects depend on the panel side, so they are rebuilt here.
        initRectF();

        invalidate();
    }

    public void setRoundedCornerDirection(RoundedCornerDirection roundedCornerDirection) {
        mRoundedCornerDirection = roundedCornerDirection;
    }

    /**
     * Interface to be used to notifying host on actions from the panel button
     */
    public interface PanelButtonListener {

        /**
         * Called when the panel button click animation has ended
         */
        public void onClickEnd();

        /**
         * Called when the panel button is clicked, before the click animation
         */
        public void onClickStarted();

    }

    public enum RoundedCornerDirection {
        LEFT, RIGHT
    }
}
