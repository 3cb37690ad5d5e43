package com.dorlebex.sdk.api.ui_views.panel_view;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dorlebex.events.EventManager;
import com.dorlebex.sdk.api.general.animations.GenAnimator;
import com.dorlebex.sdk.api.general.assets_handling.SoundAssetsUtils;
import com.dorlebex.sdk.api.general.custom_views.CustomCardView.DorlebexCardView;
import com.dorlebex.sdk.api.general.utils.SdkAnimationsUtils;
import com.dorlebex.sdk.api.general.utils.SdkSoundManager;
import com.dorlebex.sdk.api.general.utils.Utils;
import com.dorlebex.sdk.api.structure.ContentData;
import com.dorlebex.sdk.api.structure.ContentItem;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Panel view adapter for a single item extends RecyclerView.Adapter
 *
 */

public class PanelAdapter extends RecyclerView.Adapter
        implements View.OnClickListener {

    // Highest position that was already animated in
    private int mLastPosition;


    /**
     * Holds ContentItem objects, and list indexes are adapter positions. getItemCount returns 0
     * when this is null.
     */
    ArrayList mContent;

    private PANEL_TYPE mPanelType;
    // View height and width in pixels
    private int mWidth, mHeight;
    private String mWidgetType;

    private String mStyleID;
    PanelViewListener mPanelViewListener;

    // pointer to the handler
    private Handler mHandler;

    // boolean for the spam clicks
    boolean mIsCanClick;

    // Click sound file
    private File mSoundFile;

    /**
     * Maps item id to the adapter position where its impression was first logged. An id present
     * here is not logged again until setContent clears the map.
     */
    private HashMap mSponsoredContentDisplayed = new HashMap();


    /**
     * Instantiates a new Panel adapter.
     *
     * @param context   the context used to fetch the click sound
     * @param panelType the panel type
     */
    public PanelAdapter(Context context, PANEL_TYPE panelType) {
        mPanelType = panelType;

        // fetch click sound
        mSoundFile = SoundAssetsUtils.getSoundAssetFile(context, SoundAssetsUtils.SOUND_ASSET_TYPE.ITEM_CLICK);

        mLastPosition = -1;


        mContent = new ArrayList();

        mHandler = new Handler();

        mIsCanClick = true;
    }


    private void sendImpressionLog(ViewHolder holder,
                                   ContentItem item,
                                   int position) {
        // Impressions are logged only for promoted items that do not opt out of automatic
        // impressions. Each id is logged once, even when the same item is rebound after scrolling.
        if (item != null
                && item.isPromoted()
                && mSponsoredContentDisplayed != null
                && !item.getIsAvoidAutoImpression()
                && !mSponsoredContentDisplayed.containsKey(item.getId())) {

            // The id is recorded before logging, so a later rebind of the same id is skipped.
            mSponsoredContentDisplayed.put(item.getId(), position);

            EventManager.getInstance(holder.mPanelContentItem.getContext())
                    .logImpressionEvent(holder.mPanelContentItem.getContext(),
                            mWidgetType,
                            mStyleID,
                            "Impression",
                            item.getName(),
                            item.getAdvertiserID(),
                            item.getId(),
                            position,
                            false);
        }
    }


    /**
     * Clear panel content.
     */
    public void clearContent() {
        // Locks on the adapter, the same lock setContent takes, so a clear and a content replace
        // do not interleave.
        synchronized (PanelAdapter.this) {
            if (mContent != null) {
                // Resetting to -1 lets every position animate in again once new content is bound.
                mLastPosition = -1;

                if (mContent.isEmpty()) {
                    notifyItemRangeRemoved(0, getItemCount());
                    notifyItemRangeChanged(0, getItemCount());
                    mContent.clear();
                } else {
                    mContent.clear();
                    notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Set the size of the view and update list
     *
     * @param w width in pixels
     * @param h height in pixels
     */
    public void setSizePropertiesAndUpdate(int w, int h) {
        mWidth = w;
        mHeight = h;

        // Existing items are rebound. Views get mWidth and mHeight only in onCreateViewHolder, so
        // only views created after this call use the new size.
        notifyItemRangeChanged(0, mContent.size());
    }


    /**
     * Toggle click flag
     *
     * @param isCanClick true- allow barge clicks ,false - block spam clicks
     */
    public void toggleClick(boolean isCanClick) {
        // While false, onClick ignores touches. onClick itself sets it false for the click
        // animation and back to true when the animation ends.
        this.mIsCanClick = isCanClick;
    }

    /**
     * View holder for a single content item card.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        DorlebexCardView mParentContainer;
        OneContentItemView mPanelContentItem;


        public ViewHolder(DorlebexCardView parentContainer,
                          OneContentItemView panelContentItem) {
            super(parentContainer);
            this.mParentContainer = parentContainer;
            this.mPanelContentItem = panelContentItem;
            // Sound effects are off because onClick plays its own click sound from mSoundFile.
            this.mParentContainer.setSoundEffectsEnabled(false);
        }

        public void setData(ContentItem contentItem) {
            mPanelContentItem.setData(contentItem);
        }
    }


    @Override
    public int getItemCount() {
        return mContent != null ? mContent.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // RecyclerView calls this overload. The cast holds because onCreateViewHolder only creates
        // ViewHolder instances.
        onBindViewHolder((ViewHolder) holder, position);
    }

    /**
     * Binds the list items to a view
     */
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final ContentItem item = (ContentItem) mContent.get(position);

        sendImpressionLog(holder, item, position);

        holder.mPanelContentItem.applyViewSettingsByContentType(item.getContentType());
        holder.setData(item);


        // If the bound view wasn't previously displayed on screen, it's animated
        if (position > mLastPosition) {
            // Kept hidden until the posted animation starts, so the item does not appear before
            // animating in.
            holder.mPanelContentItem.setVisibility(View.INVISIBLE);
            // Posted with zero delay so the animation runs on a later message-loop turn, after
            // binding has returned.
            mHandler.postDelayed(new Runnable() {

                public void run() {
                    GenAnimator.recycleItemAnimation(holder.mPanelContentItem, new GenAnimator.ViewAnimationListener() {

                        public void onAnimationEnd() {
                        }

                        public void onAnimationStart() {

                            holder.mPanelContentItem.setVisibility(View.VISIBLE);
                        }
                    });


                }
            }, 0);
            mLastPosition = position;
        } else {

            // A recycled holder may still carry an animation from an earlier bind.
            holder.mPanelContentItem.clearAnimation();
            holder.mPanelContentItem.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Invoked when user touches the item - animate and call's the provided click listener
     */
    @Override
    public void onClick(final View view) {

        if (mIsCanClick) {
            // Play click sound
            SdkSoundManager.playSound(view.getContext(), mSoundFile.getAbsolutePath());

            mIsCanClick = false;
            SdkAnimationsUtils.animateClick(view, new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {

                    // The position is read when the animation ends, not at touch time, because
                    // items may have moved meanwhile. NO_POSITION means the holder no longer has a
                    // valid position, so no click is reported.
                    int itemPosition = ((ViewHolder) view.getTag()).getAdapterPosition();

                    if (itemPosition != RecyclerView.NO_POSITION && mPanelViewListener != null) {
                        ContentItem contentItem = (ContentItem) mContent.get(itemPosition);
                        mPanelViewListener.onItemClick(contentItem, itemPosition);
                    }
                    mIsCanClick = true;

                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            }, 50, 100);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        OneContentItemView oneContentItem;
        oneContentItem = new OneContentItemView(parent.getContext(), mWidth, mHeight);

        // card view container
        DorlebexCardView cardView = new DorlebexCardView(parent.getContext());
        cardView.setId(Utils.generateViewId());
        RelativeLayout.LayoutParams params;
        int cornerRadiusInPixels = Utils.dpTOpx(parent.getContext(), 5.0f);
        cardView.setRadius(cornerRadiusInPixels); //rounded corner radius
        cardView.setCardBackgroundColor(Color.parseColor("#ccffffff"));// white and semi transparent background
        // The card's child uses the width OneContentItemView settled on and fills the card's
        // height.
        params = new RelativeLayout.LayoutParams(oneContentItem.mWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
        cardView.setClipToPadding(false);
        params.setMargins(cornerRadiusInPixels, cornerRadiusInPixels, cornerRadiusInPixels, cornerRadiusInPixels);
        cardView.setContentPadding(cornerRadiusInPixels, cornerRadiusInPixels, cornerRadiusInPixels, cornerRadiusInPixels);//to prevent the item view from clipping the image view inside
        cardView.addView(oneContentItem, params);
        cardView.setUseCompatPadding(true); // add Lollipop padding on Lollipop to prevent clipping

        ViewHolder viewHolder = new ViewHolder(cardView, oneContentItem);
        viewHolder.mParentContainer.setOnClickListener(this);// set the click listener
        // The tag lets onClick get back from the clicked card view to its holder.
        viewHolder.mParentContainer.setTag(viewHolder);

        return viewHolder;
    }


    /**
     * Set content data and update adapter list
     *
     * @param content content DATA
     */
    public void setContent(ContentData content) {
        synchronized (PanelAdapter.this) {
            // Widget type and style id are only updated when content and its item list are
            // present. Otherwise the list and the previous values stay as they are.
            if (content != null && content.getContentDataItems() != null) {
                mWidgetType = content.getSourceWidgetType();
                mStyleID = content.getStyleID();
            } else {
                return;
            }

            // reset the record of sent impressions for promoted content
            mSponsoredContentDisplayed.clear();

            // An empty list gets range-insert notifications so the new items are inserted one by
            // one. A non-empty list is replaced wholesale with notifyDataSetChanged.
            if (mContent.isEmpty()) {
                mContent.clear();
                mContent.addAll(content.getContentDataItems());

                notifyItemRangeInserted(0, getItemCount());
                notifyItemRangeChanged(0, getItemCount());
            } else {
                mContent.clear();
                mContent.addAll(content.getContentDataItems());

                notifyDataSetChanged();
            }
        }
    }

    /**
     * Registers the View item click listener
     *
     * @param panelViewListener the panel view listener
     */
    public void setPanelViewListener(PanelViewListener panelViewListener) {
        this.mPanelViewListener = panelViewListener;
    }

    /**
     * Sets panel type.
     *
     * @param panelType the panel type
     */
    public void setPanelType(PANEL_TYPE panelType) {
        this.mPanelType = panelType;
    }
}
