/*
 * Only a nested callback type lives here; a page passes its ContentItem and position once its
 * click animation ends.
 */
package com.dorlebex.sdk.api.ui_views.one_item_view;

import com.dorlebex.sdk.api.structure.ContentItem;

/**
 * Holds the click listener type of the one item pager pages.
 */
public class ItemViewPagerAdapter {

    /**
     * Called when the click animation of a page has ended.
     */
    public interface ViewPagerItemClickListener {
        void onClickEnd(ContentItem contentItem, int position);
    }
}
