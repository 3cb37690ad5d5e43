/*
 * Contract shared by the content list views. Subclasses take a click listener, a corner-rounding
 * value and a loading toggle, and report each click with the item and its index. The three
 * constructors mirror RelativeLayout's, so subclasses can be built in code or inflated from XML.
 */
package com.dorlebex.sdk.api.ui_views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.dorlebex.sdk.api.structure.ContentItem;

/**
 * Base of the views that list content items.
 */
public abstract class AbstractContentPanel extends RelativeLayout {

    public AbstractContentPanel(Context context) {
        super(context);
    }

    public AbstractContentPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbstractContentPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public abstract void setOnContentItemClickListener(IOnContentItemClickListener listener);

    public abstract void setRoundingCorenrsValue(int newCorenersCircularPercentage);

    public abstract void showLoadingProgressView(boolean show);

    /**
     * Told which item was clicked and its position in the list.
     */
    public interface IOnContentItemClickListener {
        void onItemClick(ContentItem item, int index);
    }
}
