/*
 * The view sizes itself once in the constructor from the given width, then stacks the thumbnail
 * above a two-line name, both mWidth wide. setData fills them for an item, and
 * applyViewSettingsByContentType hides the name for HTML. Either can be called again on the same
 * view.
 */
package com.dorlebex.sdk.api.ui_views.panel_view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlebex.sdk.api.general.enums.ContentType;
import com.dorlebex.sdk.api.general.utils.ScreenUtils;
import com.dorlebex.sdk.api.general.utils.Utils;
import com.dorlebex.sdk.api.picasso_related.PicassoOk;
import com.dorlebex.sdk.api.structure.ContentItem;

/**
 * The view of one panel content item: a thumbnail with the item's name below it.
 */
public class OneContentItemView extends RelativeLayout {

    // Part of the given size the item takes, leaving room for the card's margins and padding.
    private static final float ITEM_SIZE_RATIO = 0.8f;

    /**
     * The width finally used, read by the adapter to size the card's child.
     */
    int mWidth;

    private ImageView mThumbView;
    private TextView mNameView;

    /**
     * @param width  the slider's shorter side; 0 before the slider is measured, in which case a
     *               third of the shorter screen side is used
     * @param height the slider's height
     */
    public OneContentItemView(Context context, int width, int height) {
        super(context);
        // Example: width 0 on a 1080 by 1920 screen gives min 1080 / 3 = 360, so mWidth is 288; a
        // width of 500 gives 400.
        int size = width > 0 ? width
                : Math.min(ScreenUtils.getScreenSize(context, true), ScreenUtils.getScreenSize(context, false)) / 3;
        mWidth = (int) (size * ITEM_SIZE_RATIO);
        initView(context);
    }

    private void initView(Context context) {
        mThumbView = new ImageView(context);
        mThumbView.setId(Utils.generateViewId());
        mThumbView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The thumbnail is twice as wide as it is high.
        addView(mThumbView, new RelativeLayout.LayoutParams(mWidth, mWidth / 2));

        mNameView = new TextView(context);
        mNameView.setTextColor(Color.parseColor("#484848"));
        // Exactly two lines tall even for short names, so every card has the same height; longer
        // names end in an ellipsis.
        mNameView.setLines(2);
        mNameView.setEllipsize(TextUtils.TruncateAt.END);
        mNameView.setGravity(Gravity.CENTER_VERTICAL);
        RelativeLayout.LayoutParams nameParams = new RelativeLayout.LayoutParams(mWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        // RelativeLayout needs the thumbnail's generated id to put the name below it.
        nameParams.addRule(RelativeLayout.BELOW, mThumbView.getId());
        addView(mNameView, nameParams);
    }

    /**
     * HTML content shows the thumbnail only; every other type also shows the name.
     */
    public void applyViewSettingsByContentType(ContentType contentType) {
        // GONE also frees the name's space, so an HTML card is only as tall as its thumbnail.
        mNameView.setVisibility(contentType == ContentType.HTML ? GONE : VISIBLE);
    }

    public void setData(ContentItem contentItem) {
        mNameView.setText(contentItem.getName());
        // Cleared first so the view never keeps the previous item's image, whether the new item
        // has no thumb or its image is still loading.
        mThumbView.setImageDrawable(null);
        if (!TextUtils.isEmpty(contentItem.getThumb())) {
            // Picasso loads the image asynchronously into the view.
            PicassoOk.getPicasso(getContext()).load(contentItem.getThumb()).into(mThumbView);
        }
    }
}
