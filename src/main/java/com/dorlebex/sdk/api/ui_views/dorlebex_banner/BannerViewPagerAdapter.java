/*
 * Builds one page per content item for a banner ViewPager. Each page is a RelativeLayout holding a
 * square thumbnail, loaded through Picasso with rounded corners, plus an optional promoted badge
 * over it. setContent swaps the list and asks the pager to rebuild, and because getItemPosition
 * returns POSITION_NONE, every existing page is destroyed and recreated on each change. The
 * thumbnail side is the container height minus 8dp, taken from setContainerHeight or, while that
 * is still zero, from the container's height. A click plays a sound and runs a press animation,
 * and only when the animation ends is the item reported to the listener.
 */
package com.dorlebex.sdk.api.ui_views.dorlebex_banner;

import android.animation.Animator;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dorlebex.sdk.api.general.assets_handling.ImageAssetsUtils;
import com.dorlebex.sdk.api.general.assets_handling.SoundAssetsUtils;
import com.dorlebex.sdk.api.general.utils.SdkAnimationsUtils;
import com.dorlebex.sdk.api.general.utils.SdkSoundManager;
import com.dorlebex.sdk.api.general.utils.Utils;
import com.dorlebex.sdk.api.picasso_related.PicassoOk;
import com.dorlebex.sdk.api.picasso_related.RoundedTransformation;
import com.dorlebex.sdk.api.structure.ContentItem;
import com.dorlebex.sdk.api.ui_views.one_item_view.ItemViewPagerAdapter;
import com.squareup.picasso.Callback;

import java.util.ArrayList;

/**
 * ViewPager Adapter that handle creating the items of the view pager, their click listeners etc..
 */
public class BannerViewPagerAdapter extends PagerAdapter {

    /**
     * Untyped list whose elements are cast to ContentItem when read; setContent may replace it
     * with null, which getCount treats as zero pages.
     */
    private ArrayList mContent = new ArrayList();
    /**
     * Receives onClickEnd after a click animation ends; it must be set before any page is clicked,
     * as onAnimationEnd calls it directly.
     */
    ItemViewPagerAdapter.ViewPagerItemClickListener mViewPagerItemClickListener;
    /**
     * Selects CENTER_CROP when true and FIT_XY when false for every thumbnail.
     */
    private boolean mIsImageCropped;
    /**
     * Shared by all pages: any thumbnail click clears it and the end of that click's animation
     * sets it again, so taps on any page during the animation are ignored.
     */
    boolean mIsCanClick = true;

    /**
     * Height used to size thumbnails; zero means not yet known.
     */
    private int mContainerHeight;

    /**
     * Pages take their context from the container passed to instantiateItem, not from this
     * constructor.
     */
    public BannerViewPagerAdapter(Context context, boolean isImageCropped) {
        mIsImageCropped = isImageCropped;
    }

    @Override
    public int getCount() {

        return mContent != null ? mContent.size() : 0;
    }


    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        RelativeLayout relativeLayout = new RelativeLayout(container.getContext());
        final ContentItem item = (ContentItem) mContent.get(position);

        ImageView imageTumb = new ImageView(container.getContext());
        if (mIsImageCropped) {
            imageTumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {

            imageTumb.setScaleType(ImageView.ScaleType.FIT_XY);
        }
        // The thumbnail takes its drawable state, such as pressed, from the RelativeLayout around
        // it.
        imageTumb.setDuplicateParentStateEnabled(true);


        // Set thumbnail size according to parent view
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, container.getContext().getResources().getDisplayMetrics());

        // If the container is not laid out yet, its height is 0, the cache stays 0 and the next
        // page build reads it again.
        if(mContainerHeight == 0)
            mContainerHeight = container.getHeight();

        // Example: a 120px container with 8dp at density 2 (16px) gives a 104px square thumbnail,
        // and the badge is then sized from 104.
        int size = mContainerHeight - padding;
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(size,

                size);
        imageTumb.setLayoutParams(params);

        // item and position are captured from this call, so each page reports its own item.
        imageTumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View onClickView) {

                if (mIsCanClick) {
                    SdkSoundManager.playSound(onClickView.getContext(), SoundAssetsUtils.getSoundAssetFile(onClickView.getContext(), SoundAssetsUtils.SOUND_ASSET_TYPE.ITEM_CLICK).getAbsolutePath());


                    mIsCanClick = false;

                    SdkAnimationsUtils.animateClick(onClickView, new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            mViewPagerItemClickListener.onClickEnd(item, position);
                            // Re-enables taps on all pages.
                            mIsCanClick = true;
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }
                    }, 50, 100);

                }
            }
        });

        String thumbUrl;
        // A null item or a missing or empty thumb URL leaves the image view blank; the click
        // listener and tag are still set.
        if (item != null && item.getThumb() != null && !item.getThumb().equals("")) {

            thumbUrl = item.getThumb();


            // 4dp corner radius converted to pixels for RoundedTransformation.
            int cornerRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, container.getContext().getResources().getDisplayMetrics());

            // The load is asynchronous and neither callback acts, so a failed load just leaves the
            // thumbnail empty.
            PicassoOk.getPicasso(container.getContext()).load(thumbUrl).transform(new RoundedTransformation(cornerRadius, 0)).into(imageTumb, new Callback() {
                @Override
                public void onSuccess() {


                }

                @Override
                public void onError() {

                }
            });


        }

        relativeLayout.addView(imageTumb);
        // Tags the thumbnail with its position, for example BannerThumbnailNumber_3 for the fourth
        // page.
        imageTumb.setTag("BannerThumbnailNumber_" + String.valueOf(position));

        // Add Promoted Icon
        if (item != null) {

            if (item.isPromoted()) {
                ImageView promoted = createPromotedIndication(container.getContext(), size);
                loadPromotedIndication(container.getContext(), promoted);
                relativeLayout.addView(promoted);
            }
        }

        container.addView(relativeLayout);

        return relativeLayout;
    }

    /**
     * Makes an empty badge view with a fresh id. Its width is 0.30947775 of size, with 48dp used
     * instead when size is 0, and its height is a quarter of that width. For size 200 the badge is
     * 61 by 15 pixels, as (int) 61.9 is 61 and (int) 15.25 is 15.
     */
    private ImageView createPromotedIndication(Context context, int size) {

        int relatedSize = size;
        if (size == 0) {
            relatedSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, context.getResources().getDisplayMetrics());
        }

        ImageView promotedImage = new ImageView(context);
        promotedImage.setId(Utils.generateViewId());
        promotedImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        ViewGroup.LayoutParams promoted_params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        promoted_params.width = (int) (relatedSize * 0.30947775f);
        promoted_params.height = (int) (promoted_params.width * 0.25f);

        promotedImage.setLayoutParams(promoted_params);

        return promotedImage;
    }

    /**
     * Loads the packaged badge asset, resized to the badge's layout size with centerInside. When
     * either dimension is not positive nothing loads; after truncation that happens for any base
     * size under 13 pixels.
     */
    private void loadPromotedIndication(Context context, ImageView promotedImage) {

        int width = promotedImage.getLayoutParams().width;
        int height = promotedImage.getLayoutParams().height;

        if (width > 0 && height > 0) {

            PicassoOk.getPicasso(context).load((ImageAssetsUtils.getAssetFile(context, ImageAssetsUtils.APP_ASSET_TYPE.PROMOTED_INDICATION))).transform(new RoundedTransformation(0, 0, true)).resize(width, height).centerInside().into(promotedImage);
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // Makes the pager drop and rebuild every page after notifyDataSetChanged, so new content
        // shows even at positions that did not change.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((RelativeLayout) object);
    }


    /**
     * Keeps the caller's list itself, not a copy, and triggers a full page rebuild.
     */
    public void setContent(ArrayList content) {
        mContent = content;
        notifyDataSetChanged();
    }


    /**
     * Returns null when no list is set or pos is at or beyond its size.
     */
    public ContentItem getContentItem(int pos) {
        if (mContent != null && mContent.size() > pos) {
            return (ContentItem) mContent.get(pos);
        }
        return null;
    }

    public boolean isAdapterEmpty() {
        return mContent.isEmpty();
    }

    public void setViewPagerItemClickListener(ItemViewPagerAdapter.ViewPagerItemClickListener listener) {
        mViewPagerItemClickListener = listener;
    }

    /**
     * Affects only pages built afterwards; existing pages keep their size until the pager rebuilds
     * them.
     */
    public void setContainerHeight(int containerHeight)
    {
        mContainerHeight = containerHeight;
    }
}
