/*
 * Binds ContentItem entries to ContentItemView cells for either a horizontal row or a vertical
 * grid. setSpanCount computes the sizing once from the screen or window width and stores it in
 * fields. Each bind reads those fields to size the cell, the main thumbnail and the secondary icon
 * before Picasso loads the images. Binding also logs one impression per promoted item id and runs
 * an entry animation once per position; both are tracked in collections that data changes reset.
 * Clicks go to the adapter, which plays a sound and an animation, then reports the item to the
 * registered listener and ignores further clicks until shortly after.
 */
package com.dorlebex.sdk.api.ui_views;

import android.animation.AnimatorSet;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.RelativeLayout;

import com.dorlebex.events.EventManager;
import com.dorlebex.sdk.api.general.animations.GenAnimator;
import com.dorlebex.sdk.api.general.assets_handling.SoundAssetsUtils;
import com.dorlebex.sdk.api.general.utils.SdkAnimationsUtils;
import com.dorlebex.sdk.api.general.utils.SdkSoundManager;
import com.dorlebex.sdk.api.general.utils.Utils;
import com.dorlebex.sdk.api.picasso_related.PicassoOk;
import com.dorlebex.sdk.api.picasso_related.RoundedTransformation;
import com.dorlebex.sdk.api.structure.ContentItem;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public abstract class ItemsBaseRecycleViewAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    public static final float MAIN_THUMB_DEFAULT_ITEM_HEIGHT_RELATIVE_TO_WIDTH_VERTICAL = 0.50f; // 400/800 = 0.5 ratio
    public static final float SECONDARY_THUMB_SIZE_RELATIVE_TO_ITEM_WIDTH_PORTRAIT = 0.24f;
    public static final float SECONDARY_THUMB_SIZE_RELATIVE_TO_ITEM_WIDTH_LANDSCAPE = 0.2f;
    /**
     * Horizontal item width is the height divided by this ratio; for example, 384 px high gives
     * 480 px wide.
     */
    public static final float HORIZONTAL_TYPE_ITEM_HEIGHT_RATIO = 0.8f; //item height / item width
    public static final float HORIZONTAL_TYPE_ITEM_THUMB_HEIGHT_RATIO = 0.7f; // main thumb / image of  the  item height

    private final String TAG = ItemsBaseRecycleViewAdapter.class.getSimpleName();
    private Context mContext;
    private AdapterTypeScroling mAdapterTypeScroling = AdapterTypeScroling.VERTICAL; //default
    /**
     * Positions whose entry animation has already run. It is keyed by position, not by item, so it
     * is cleared whenever items are pushed to the head.
     */
    private HashSet animationExecutedSet = new HashSet();
    /**
     * Backing list of ContentItem. When a list is passed to the constructor it is that same list
     * object, so changes made through either reference are shared.
     */
    ArrayList mContentArrayList;
    AbstractContentPanel.IOnContentItemClickListener mOnItemClickListener;
    /**
     * Set while a click animation runs and for 300 ms after it ends, so further clicks are
     * ignored.
     */
    boolean mIsAnimationClick = false;
    private int mLastPosition = -1;
    /**
     * Maps each item id to the position where it was first seen; an id present here is not logged
     * again until the data is replaced.
     */
    private HashMap mSponsoredContentDisplayed = new HashMap();
    private String mWidgetType = null;
    private String mStyleId = null;
    protected boolean mIsRegularAnimation;

    private int mItemWidth;
    private int mItemHeight;//here we will enter the expected height the item should look in the display
    private int mCurrentThumbWidth;
    private int mCurrentThumbHeight;

    /**
     * Side length in pixels of the square secondary icon, computed together with the item width in
     * setSpanCount.
     */
    private int mContentTypeThubmnailSize;


    private File mSoundFile;
    /**
     * Corner radius for thumbnails: 4 dp converted to pixels.
     */
    int roundedCorners;

    public enum AdapterTypeScroling {
        HORIZONTAL,
        VERTICAL
    }

    /**
     * setSpanCount runs last because it needs the context, the scroll type and, for horizontal
     * rows, the height already stored.
     */
    public ItemsBaseRecycleViewAdapter(Context context, ArrayList contentDataList, int spanCount, AdapterTypeScroling adapterTypeScroling, int heightPx) {
        mSoundFile = SoundAssetsUtils.getSoundAssetFile(context, SoundAssetsUtils.SOUND_ASSET_TYPE.ITEM_CLICK);
        new AccelerateInterpolator();
        mContentArrayList = contentDataList;
        mContext = context;
        mAdapterTypeScroling = adapterTypeScroling;
        this.mItemHeight = heightPx;
        roundedCorners = Utils.dpTOpx(mContext, 4.0f);
        setSpanCount(spanCount, mContext.getResources().getConfiguration().orientation);
    }

    /**
     * The size is read before clearing, since the removal notice needs the old count.
     */
    public void clearContentDataWithNotify() {
        animationExecutedSet.clear();
        int size = mContentArrayList.size();
        mContentArrayList.clear();
        notifyItemRangeRemoved(0, size);
        notifyItemRangeChanged(0, size);
    }

    public ArrayList getData() {
        return mContentArrayList;
    }

    /**
     * Clearing the bitmap first stops a recycled cell from showing the previous item's image while
     * the new one loads. With no thumb URL the image stays blank, but the colors and promoted
     * marking are still applied.
     */
    private void loadMainThumbnail(ViewHolder holder, ContentItem contentItem, int thumbWidth, int thumbHeight) {
        if (contentItem != null) {
            holder.mRootView.getMainThumbView().setImageBitmap(null);
            holder.mRootView.getNameTextView().setTextColor(contentItem.getPaliteTextColor());
            holder.mRootView.setItemBgColor(contentItem.getPaliteBgColor());
            if (contentItem.getThumb() != null && !contentItem.getThumb().equals("")) {
                PicassoOk.getPicasso(mContext).load(contentItem.getThumb())
                        .transform(new RoundedTransformation(roundedCorners, 0))
                        .resize(thumbWidth, thumbHeight)
                        .centerCrop()
                        .noFade()
                        .into(holder.mRootView.getMainThumbView());
            }
            holder.mRootView.setPromotedIndication(contentItem, thumbWidth, thumbHeight, roundedCorners);
        }
    }

    private void loadSecondaryThumbnail(ViewHolder holder, ContentItem contentItem) {
        RelativeLayout.LayoutParams secondaryThumbParams = (RelativeLayout.LayoutParams) holder.mRootView.getSecondaryThumbView().getLayoutParams();
        secondaryThumbParams.height = mContentTypeThubmnailSize;
        secondaryThumbParams.width = mContentTypeThubmnailSize;
        // Example: a 115 px icon gets a 25 px right margin and a bottom margin of -57, so about
        // half of it extends past its anchor.
        secondaryThumbParams.rightMargin = (int) (mContentTypeThubmnailSize * 0.22);
        int amountOfHeightAboveLine = (int) (mContentTypeThubmnailSize * 0.5);
        secondaryThumbParams.bottomMargin = -amountOfHeightAboveLine;
        // Cleared first, so a recycled cell does not keep the previous item's icon.
        holder.mRootView.getSecondaryThumbView().setImageDrawable(null);
        if (contentItem.getSecThumb() != null && !contentItem.getSecThumb().equals("")) {
            PicassoOk.getPicasso(mContext).load(contentItem.getSecThumb()).into(holder.mRootView.getSecondaryThumbView());
        }
    }

    /**
     * Logs at most once per item id until the data is next set, because the id is recorded before
     * the event is sent. Items that opt out of auto impression are never logged here.
     */
    private void sendImpressionLog(ViewHolder holder, ContentItem contentItem, int position) {
        //log impression only for the sponsored items
        if (contentItem != null && contentItem.isPromoted()) {

            //don't log if the item avoids auto impression
            if (mSponsoredContentDisplayed != null && !contentItem.getIsAvoidAutoImpression()) {
                //check if the content was counted in this view already
                if (!mSponsoredContentDisplayed.containsKey(contentItem.getId())) {
                    mSponsoredContentDisplayed.put(contentItem.getId(), position);

                    EventManager.getInstance(holder.mRootView.getContext()).logImpressionEvent(holder.mRootView.getContext(),
                            mWidgetType,
                            mStyleId,
                            "Impression",
                            contentItem.getName(),
                            contentItem.getAdvertiserID(),
                            contentItem.getId(),
                            position,
                            false);
                }
            }
        }

    }

    /**
     * Vertical cells keep the computed width and take the thumbnail height from the item's own
     * ratio; a 324 px width with a ratio of 0.5 gives a thumbnail 162 px high. Horizontal cells
     * get a fixed size; 384 px high by 480 px wide gives a thumbnail 268 px high. The result is
     * stored in fields and passed to the image load.
     */
    private void setCorrectItemSize(ViewHolder holder, ContentItem contentItem) {
        if (contentItem != null) {
            if (mAdapterTypeScroling == AdapterTypeScroling.VERTICAL) {
                //main photo
                RelativeLayout.LayoutParams mainLogoLayoutParams = (RelativeLayout.LayoutParams) holder.mRootView.getMainThumbView().getLayoutParams();
                int thumbWidth = mItemWidth;
                int thumbHeight = (int) (thumbWidth * contentItem.getMainThumbImageRatio());

                if (mainLogoLayoutParams.height != thumbHeight) {
                    mainLogoLayoutParams.height = thumbHeight;
                }
                if (mainLogoLayoutParams.width != thumbWidth) {
                    mainLogoLayoutParams.width = thumbWidth;
                }
                mCurrentThumbWidth = thumbWidth;
                mCurrentThumbHeight = thumbHeight;
            } else if (mAdapterTypeScroling == AdapterTypeScroling.HORIZONTAL) {
                //item layout
                ViewGroup.LayoutParams layoutParams = holder.mRootView.getLayoutParams();
                layoutParams.height = mItemHeight;
                layoutParams.width = mItemWidth;

                //main photo
                RelativeLayout.LayoutParams mainLogoLayoutParams = (RelativeLayout.LayoutParams) holder.mRootView.getMainThumbView().getLayoutParams();
                mainLogoLayoutParams.height = (int) (mItemHeight * HORIZONTAL_TYPE_ITEM_THUMB_HEIGHT_RATIO);
                mCurrentThumbWidth = mItemWidth;
                mCurrentThumbHeight = mainLogoLayoutParams.height;
            }

            //main photo
            // load new size of thumbnail
            if (mCurrentThumbWidth > 0 && mCurrentThumbHeight > 0) {
                loadMainThumbnail(holder, contentItem, mCurrentThumbWidth, mCurrentThumbHeight);
            }
        }
    }


    @Override
    public int getItemCount() {
        return mContentArrayList.size();
    }

    public int getItemOuterMargin() {
        return ContentItemView.getViewMargin(mContext);
    }

    /**
     * Also true for a null list, unlike getItemCount, which needs a non-null list.
     */
    public boolean isEmpty() {
        return mContentArrayList == null || mContentArrayList.isEmpty();
    }

    /**
     * The framework overload casts to this adapter's ViewHolder, which is the only type
     * onCreateViewHolder creates.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        onBindViewHolder((ViewHolder) holder, position);
    }

    /**
     * Runs on every bind, including for recycled cells, so each visible property is reset here.
     */
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (holder != null) {
            // Set data
            //------data-------
            ContentItem contentItem = (ContentItem) mContentArrayList.get(position);

            //--log promoted item impression--/
            sendImpressionLog(holder, contentItem, position);
            //-----set proper items sized----
            holder.mRootView.getNameTextView().setText(contentItem.getName());
            // Rows show one line of the name; grid cells show two.
            if (mAdapterTypeScroling == AdapterTypeScroling.HORIZONTAL) {
                holder.mRootView.getNameTextView().setLines(1);
            } else if (mAdapterTypeScroling == AdapterTypeScroling.VERTICAL) {
                holder.mRootView.getNameTextView().setLines(2);
            }

            setCorrectItemSize(holder, contentItem);

            //animate only on first view of the content
            if (!animationExecutedSet.contains(position)) {

                if (holder.mItemAnimatorSet == null) {
                    holder.mItemAnimatorSet = SdkAnimationsUtils.animateListItem(mContext, holder.mRootView, null);
                } else {
                    holder.mItemAnimatorSet.start();
                }
                animationExecutedSet.add(position);
            }

            loadSecondaryThumbnail(holder, contentItem);

        }
    }

    @Override
    public void onClick(final View view) {
        // The flag blocks new clicks from the start of the animation until 300 ms after it ends.
        if (!mIsAnimationClick) {
            SdkSoundManager.playSound(view.getContext(), mSoundFile.getAbsolutePath());
            mIsAnimationClick = true;
            // The listener is told only in onAnimationEnd, so the item is looked up from the
            // holder's position at that moment, not at tap time.
            GenAnimator.clickItemAnimation(view, 90, new GenAnimator.ViewAnimationListener() {
                @Override
                public void onAnimationStart() {

                }

                @Override
                public void onAnimationEnd() {
                    if (mOnItemClickListener != null) {
                        ViewHolder holder = (ViewHolder) view.getTag();
                        // At NO_POSITION the row was removed or rebound during
                        // the animation, so no item is reported.
                        if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                            ContentItem contentItem = (ContentItem) mContentArrayList.get(holder.getAdapterPosition());
                            mOnItemClickListener.onItemClick(contentItem, holder.getAdapterPosition());
                        }
                    }
                    //avoid spaming clicks
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mIsAnimationClick = false;
                        }
                    }, 300);
                }
            });

        }
    }

    Handler mHandler = new Handler();

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


        // Every holder wraps a new ContentItemView; viewType is ignored.
        return new ViewHolder(new ContentItemView(mContext));
    }


    /**
     * Sends no adapter notification, so the caller must notify the RecyclerView itself. Impression
     * tracking is reset on every call, so promoted items can be logged again.
     */
    public void setContentData(ArrayList contentDataList, boolean toHead) {
        mSponsoredContentDisplayed.clear();
        if (toHead) {
            animationExecutedSet.clear();
            mContentArrayList.addAll(0, contentDataList);
        } else {
            mContentArrayList.addAll(mContentArrayList.size(), contentDataList);
        }
    }

    /**
     * Example: appending 5 items to a list of 10 inserts positions 10 to 14, then marks all 15
     * items changed so every cell rebinds.
     */
    public void setContentDataWithNotify(ArrayList contentDataArrayList, boolean toHead) {
        mSponsoredContentDisplayed.clear();
        if (toHead) {
            //the new data is pushed to the start of the list, so the item animations run again
            animationExecutedSet.clear();
            int start = 0;
            int newSize = contentDataArrayList.size();

            mContentArrayList.addAll(0, contentDataArrayList);

            notifyItemRangeInserted(start, newSize);

            int newListSize = mContentArrayList.size();
            // After a head insert every old item has moved, so the whole list is marked changed.
            notifyItemRangeChanged(start, newListSize);
        } else {
            int startpos = mContentArrayList.size();
            mContentArrayList.addAll(contentDataArrayList);
            int newSize = contentDataArrayList.size();
            notifyItemRangeInserted(startpos, newSize);
            int newListSize = mContentArrayList.size();
            notifyItemRangeChanged(0, newListSize);
        }
    }

    public void setFixedItemRatio(float ratio) {
    }


    public void setHorizontalItemHeight(int heightPx) {
    }

    public void setIsRegularAnimation(boolean isRegularAnimation) {
        this.mIsRegularAnimation = isRegularAnimation;
    }

    public void setOnItemClickListener(AbstractContentPanel.IOnContentItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }


    /**
     * Computes the item width (and for horizontal rows also adjusts the height), then the
     * secondary icon size. The visible window frame is used only in landscape with an Activity
     * context, since that frame can be narrower than the screen.
     */
    public void setSpanCount(int spanCount, int orientation) {
        //check if we in dialog content and get its width
        Rect rect = new Rect();
        if (mContext instanceof Activity && orientation == Configuration.ORIENTATION_LANDSCAPE) {
            ((Activity) mContext).getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
            mItemWidth = rect.width();
        } else {
            mItemWidth = Utils.getScreenSize(mContext).x;
        }
        if (mAdapterTypeScroling == AdapterTypeScroling.VERTICAL) {
            // Worked example: if 2dp is 6 px and 4dp is 12 px, the sides take 24 + 12 = 36. With a
            // 1080 px width and 3 spans, the item width is 360 - 36 = 324.
            mItemWidth = mItemWidth / spanCount - (Utils.dpTOpx(mContext, ContentItemView.CARD_OUTER_MARGIN) << 1)
                    - (Utils.dpTOpx(mContext, ContentItemView.VIEW_CONTENT_PADDING) << 1);
        } else if (mAdapterTypeScroling == AdapterTypeScroling.HORIZONTAL) {
            // The stored mItemHeight itself is reduced, so each call lowers it by the margin
            // again.
            mItemHeight -= ContentItemView.getViewMargin(mContext);//we could be sure this way the content will be displayed in full height or more
            mItemWidth = (int) (mItemHeight / HORIZONTAL_TYPE_ITEM_HEIGHT_RATIO);
        }

        // Landscape icons take 20% of the item width and others 24%; a 324 px item gives 64 px or
        // 77 px.
        if (mContext instanceof Activity && orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mContentTypeThubmnailSize = (int) (mItemWidth * SECONDARY_THUMB_SIZE_RELATIVE_TO_ITEM_WIDTH_LANDSCAPE);
        } else {
            mContentTypeThubmnailSize = (int) (mItemWidth * SECONDARY_THUMB_SIZE_RELATIVE_TO_ITEM_WIDTH_PORTRAIT);
        }
    }

    /**
     * These values are used only in impression events.
     */
    public void setWidgetTypeAndStyleID(String widgetType, String styleID) {
        this.mWidgetType = widgetType;
        mStyleId = styleID;
    }

    /**
     * The holder registers the adapter as its click listener and tags the view with itself, which
     * onClick uses to find the item's position.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        ContentItemView mRootView;
        /**
         * Created by the first entry animation and replayed on later ones.
         */
        AnimatorSet mItemAnimatorSet;

        public ViewHolder(ContentItemView contentItemView) {
            super(contentItemView);
            mRootView = contentItemView;
            mRootView.setOnClickListener(ItemsBaseRecycleViewAdapter.this);
            mRootView.setTag(this);
            //the click sound is played by the adapter itself
            mRootView.setSoundEffectsEnabled(false);
        }

    }

}
