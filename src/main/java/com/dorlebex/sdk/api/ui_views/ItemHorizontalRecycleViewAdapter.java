/*
 * Horizontal-row preset of the base adapter: the span count is fixed at 0 and the given pixel
 * height sets the item size. One constructor starts with an empty list; the other uses the
 * caller's list as its backing list.
 */
package com.dorlebex.sdk.api.ui_views;

import android.content.Context;

import com.dorlebex.sdk.api.structure.ContentItem;

import java.util.ArrayList;

public class ItemHorizontalRecycleViewAdapter extends ItemsBaseRecycleViewAdapter {


    public ItemHorizontalRecycleViewAdapter(Context context, int heightPx) {
        super(context, new ArrayList<ContentItem>(), 0, AdapterTypeScroling.HORIZONTAL, heightPx);
    }

    public ItemHorizontalRecycleViewAdapter(Context context, ArrayList contentDataList, int heightPx) {
        super(context, contentDataList, 0, AdapterTypeScroling.HORIZONTAL, heightPx);
    }


}
