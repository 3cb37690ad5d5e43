package com.dorlebex.sdk.api.ui_views.one_item_view;

/**
 * Listener for pager view first item instantiation completion.
 *
 */
public interface InfinitePagerAdapter$IOnFistItemInstaniateListener {

    /**
     * First item inside pager view created
     */
    void onFirstItemReady();

}
