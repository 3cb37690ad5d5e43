/*
 * Builds a card view for one content item entirely in code: an image thumbnail filling the card, a
 * small sponsored sign pinned to the thumbnail's top-left corner and, for non-HTML content, a
 * two-line name below it and a small secondary icon at the right. The constructors pick the
 * layout: initCardViewGeneral sets margins, padding, radius and elevation and creates the inner
 * RelativeLayout, then initView fills it. HTML content instead gets a flatter card holding only
 * the thumbnail and the sign. Callers fill the child views through the getters and call
 * setPromotedIndication to size the sign against the card width and load its asset image.
 */
package com.dorlebex.sdk.api.ui_views;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlebex.sdk.api.general.assets_handling.ImageAssetsUtils;
import com.dorlebex.sdk.api.general.assets_handling.ImageAssetsUtils.APP_ASSET_TYPE;
import com.dorlebex.sdk.api.general.custom_views.CustomCardView.DorlebexCardView;
import com.dorlebex.sdk.api.general.enums.ContentType;
import com.dorlebex.sdk.api.general.utils.Utils;
import com.dorlebex.sdk.api.picasso_related.PicassoOk;
import com.dorlebex.sdk.api.picasso_related.RoundedTransformation;
import com.dorlebex.sdk.api.structure.ContentItem;

import java.io.File;

public class ContentItemView extends DorlebexCardView {

    /**
     * Margin in dp on all four sides of the card. It is also reused as the shadow elevation and by
     * getViewMargin, so changing it changes all three.
     */
    public static final int CARD_OUTER_MARGIN = 4;
    /**
     * Passed through Utils.dpTOpx like the other sizes, so the general card gets a corner radius
     * of 6 dp.
     */
    public static final int DEFAULT_CORNER_RADIUS_PIXELS = 6;
    public static final int DEFAULT_SHADOW_ELEVATION_RADIUS_DP = CARD_OUTER_MARGIN;
    /**
     * Inner padding in dp between the card edge and the inner container, applied only by the
     * general (non-HTML) card.
     */
    public static final int VIEW_CONTENT_PADDING = 2;

    /**
     * Asset file of the promoted sign, looked up again on every setPromotedIndication call.
     */
    private File mImageFile;

    private RelativeLayout mInnerContainer;

    private ImageView mMainIconThumb;
    private TextView mNameView;
    private ImageView mPromotedIndication;
    /**
     * The layout params object the sign was added with, kept so that setPromotedIndication can
     * resize the sign in place.
     */
    private RelativeLayout.LayoutParams mPromotedIndicationParams;
    private ImageView mSecondaryThumb;

    public ContentItemView(Context context) {
        super(context);

        initCardViewGeneral(context);
        // Populate the view
        initView(context);

    }

    public ContentItemView(Context context, int styleId) {
        super(context);

        initCardViewGeneral(context);
        // Populate the view
        initView(context);

    }

    /**
     * HTML content skips initCardViewGeneral and initView, so the name view and the secondary
     * thumbnail are never created and their getters return null.
     */
    public ContentItemView(Context context, ContentType contentType) {
        super(context);
        if (contentType == ContentType.HTML) {
            initViewForHtmlContent(context);
        } else {
            initCardViewGeneral(context);
            // Populate the view
            initView(context);
        }

    }

    private void createMainThumbView(Context context, RelativeLayout.LayoutParams parentParams) {
        mMainIconThumb = new ImageView(context);
        // A generated id is needed because the sign, the secondary thumbnail and the name view all
        // position themselves with rules that reference this id.
        mMainIconThumb.setId(Utils.generateViewId());
        mMainIconThumb.setScaleType(ImageView.ScaleType.FIT_XY);
        mInnerContainer.addView(mMainIconThumb, parentParams);
    }

    private void createSponsoredIndicator(Context context,
                                          RelativeLayout.LayoutParams parentParams) {
        // Ad sponser sign for promoted items
        mPromotedIndication = new ImageView(context);
        mPromotedIndication.setId(Utils.generateViewId());
        mPromotedIndication.setScaleType(ImageView.ScaleType.FIT_CENTER);
        RelativeLayout.LayoutParams adSponserParam = new RelativeLayout.LayoutParams(
                Utils.dpTOpx(context, 54), Utils.dpTOpx(context, 19));

        // Both rules anchor the sign to the thumbnail's top-left corner. Its 54x19 dp size is only
        // a starting value, which setPromotedIndication replaces.
        adSponserParam.addRule(RelativeLayout.ALIGN_LEFT, mMainIconThumb.getId());
        adSponserParam.addRule(RelativeLayout.ALIGN_TOP, mMainIconThumb.getId());

        mInnerContainer.addView(mPromotedIndication, adSponserParam);

        mPromotedIndicationParams = (RelativeLayout.LayoutParams) mPromotedIndication.getLayoutParams();
    }

    public static int getNameTextSizeByScreenLayout(Context context) {
        int nameTextSize;
        // Only the size bits of screenLayout are compared. For example, a large screen gives 17
        // sp, and an undefined size falls through to the 16 sp default.
        switch (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                nameTextSize = 17;
                break;
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                nameTextSize = 21;
                break;
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                nameTextSize = 14;
                break;
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                nameTextSize = 15;
                break;
            default:
                // Undefined screen size
                nameTextSize = 16;
                break;

        }
        return nameTextSize;
    }

    public static int getViewMargin(Context context) {
        return Utils.dpTOpx(context, CARD_OUTER_MARGIN);
    }

    /**
     * CardView related
     *
     * @param context context
     */
    private void initCardViewGeneral(Context context) {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        int margins = Utils.dpTOpx(context, CARD_OUTER_MARGIN);
        layoutParams.setMargins(margins, margins, margins, margins);
        setLayoutParams(layoutParams);
        int padding = Utils.dpTOpx(context, VIEW_CONTENT_PADDING);
        setContentPadding(padding, padding, padding, padding);

        // Inner container Layout Params.
        mInnerContainer = new RelativeLayout(context);
        // The inner container must exist before initView runs, since every child view is added to
        // it.
        RelativeLayout.LayoutParams innerLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        addView(mInnerContainer, innerLayoutParams);

        //edge radius
        setRadius(Utils.dpTOpx(context, DEFAULT_CORNER_RADIUS_PIXELS));

        //Shadow elevation amount.
        setCardElevation(Utils.dpTOpx(context,
                DEFAULT_SHADOW_ELEVATION_RADIUS_DP));

    }

    /**
     * Assumes initCardViewGeneral has already run. Children are created in dependency order: the
     * main thumbnail comes first because the sign, the secondary thumbnail and the name view all
     * refer to its id, and the secondary thumbnail comes before the name view, which is laid out
     * to its left.
     */
    private void initView(Context context) {

        RelativeLayout.LayoutParams primaryImageParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        //Main Thumb
        createMainThumbView(context, primaryImageParams);

        //Promoted sign image
        createSponsoredIndicator(context, primaryImageParams);

        //Secondary Thumb
        mSecondaryThumb = new ImageView(context);
        mSecondaryThumb.setId(Utils.generateViewId());
        mSecondaryThumb.setScaleType(ImageView.ScaleType.FIT_CENTER);
        RelativeLayout.LayoutParams secondThumbParams = new RelativeLayout.LayoutParams(
                Utils.dpTOpx(context, 30),
                Utils.dpTOpx(context, 30));
        secondThumbParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // Aligning the bottoms and adding a -25 dp bottom margin drops the 30 dp icon 25 dp below
        // the thumbnail's lower edge. It then overlaps the name row on the right, 10 dp in from
        // the edge.
        secondThumbParams.addRule(RelativeLayout.ALIGN_BOTTOM,
                mMainIconThumb.getId());
        secondThumbParams.setMargins(0, 0, Utils.dpTOpx(context, 10),
                Utils.dpTOpx(context, -25));

        mInnerContainer.addView(mSecondaryThumb, secondThumbParams);

        //Name View
        mNameView = new TextView(context);
        mNameView.setId(Utils.generateViewId());
        mNameView.setTextColor(Color.parseColor("#484848"));
        mNameView.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                getNameTextSizeByScreenLayout(getContext()));
        mNameView.setLines(2);
        mNameView.setEllipsize(TextUtils.TruncateAt.END);
        mNameView.setGravity(Gravity.CENTER_VERTICAL);
        mNameView.setPadding(0, Utils.dpTOpx(context, 4), 0,
                Utils.dpTOpx(context, 4));

        RelativeLayout.LayoutParams nameTextViewParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        nameTextViewParams.addRule(RelativeLayout.BELOW, mMainIconThumb.getId());
        // Keeping the name to the left of the secondary icon stops the two-line text from running
        // under it; any excess text ends in an ellipsis.
        nameTextViewParams.addRule(RelativeLayout.LEFT_OF, mSecondaryThumb.getId());

        nameTextViewParams.setMargins(Utils.dpTOpx(context, 6),
                Utils.dpTOpx(context, 0), Utils.dpTOpx(context, 6), 0);

        mInnerContainer.addView(mNameView, nameTextViewParams);

    }

    /**
     * A flatter card for HTML content. It keeps the same outer margins but has no content padding,
     * a 1 dp radius and no shadow, with only the thumbnail and the sign inside.
     */
    private void initViewForHtmlContent(Context context) {

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        int margins = Utils.dpTOpx(context, CARD_OUTER_MARGIN);
        layoutParams.setMargins(margins, margins, margins, margins);
        setLayoutParams(layoutParams);

        // Inner container Layout Params.
        mInnerContainer = new RelativeLayout(context);

        //edge radius
        setRadius(Utils.dpTOpx(context, 1));

        //Shadow elevation amount.
        setCardElevation(0);

        RelativeLayout.LayoutParams innerLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        addView(mInnerContainer, innerLayoutParams);

        createMainThumbView(context, innerLayoutParams);

        createSponsoredIndicator(context, innerLayoutParams);

    }

    public void disableCardElevation() {
        setCardElevation(0);
    }

    public ImageView getMainThumbView() {
        return mMainIconThumb;
    }

    public TextView getNameTextView() {
        return mNameView;
    }

    public ImageView getSecondaryThumbView() {
        return mSecondaryThumb;
    }

    public void setItemBgColor(int bgColor) {
        setCardBackgroundColor(bgColor);
    }

    /**
     * Sizes the sign to 30% of cardWidth while keeping the asset's aspect ratio. It then loads the
     * image only when nativeAd is non-null and promoted and the file exists. For example, a 300 px
     * card and a 200x100 asset give a 90x45 px sign. cardHeight is not read.
     */
    public void setPromotedIndication(ContentItem nativeAd, int cardWidth,
                                      int cardHeight, int cornersRadiusPercentage) {

        // Getting width & height of the promoted sign
        mImageFile = ImageAssetsUtils.getAssetFile(getContext(),
                APP_ASSET_TYPE.PROMOTED_INDICATION);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Set inJustDecodeBounds to true to avoid memory allocation
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(mImageFile.getAbsolutePath(), options);
        final float ratio = (float) options.outHeight
                / options.outWidth;

        // Clearing the old image first means a reused view whose item is not promoted shows no
        // sign.
        mPromotedIndication.setImageBitmap(null);

        mPromotedIndicationParams.width = (int) (cardWidth * 0.3);
        // Both writes go to the same params object, so width and height are set together before
        // the load below.
        mPromotedIndication.getLayoutParams().height = (int) (ratio * mPromotedIndicationParams.width);

        mPromotedIndicationParams.height = mPromotedIndication
                .getLayoutParams().height;

        if (nativeAd != null) {
            if (nativeAd.isPromoted()) {
                if (mImageFile.exists()) {
                    if (mImageFile != null) {
                        // The image is resized to the computed sign size and rounded by
                        // cornersRadiusPercentage before it is shown.
                        PicassoOk.getPicasso(getContext()).load(mImageFile)
                                .transform(new RoundedTransformation(
                                        cornersRadiusPercentage, 0, true))
                                .resize(mPromotedIndicationParams.width,
                                        mPromotedIndicationParams.height)
                                .into(mPromotedIndication);
                    }
                }
            }
        }
    }
}
