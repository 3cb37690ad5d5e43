/*
 * Vertical-grid preset of the base adapter: the span count divides the screen width into item
 * widths, and the height is fixed at 0. One constructor starts with an empty list; the other uses
 * the caller's list as its backing list.
 */
package com.dorlebex.sdk.api.ui_views;

import android.content.Context;

import com.dorlebex.sdk.api.structure.ContentItem;

import java.util.ArrayList;

public class ItemVerticalRecycleViewAdapter extends ItemsBaseRecycleViewAdapter {
    public ItemVerticalRecycleViewAdapter(Context context, int spanCount) {
        super(context, new ArrayList<ContentItem>(), spanCount, AdapterTypeScroling.VERTICAL, 0);
    }

    public ItemVerticalRecycleViewAdapter(Context context, ArrayList contentDataList, int spanCount) {
        super(context, contentDataList, spanCount, AdapterTypeScroling.VERTICAL, 0);
    }


}
