/*
 * Record of one widget style's content. The constructor stores the items list as given, and
 * getContentDataItems returns that same list object, so a change made through either side is seen
 * by the other. Serializable, together with ContentItem, lets the whole object be serialized.
 */
package com.dorlebex.sdk.api.structure;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The content of one widget style: its items in order, where they come from, and the corner
 * radius of an item view.
 */
public class ContentData implements Serializable {

    private final ArrayList<ContentItem> contentDataItems;
    private final String sourceWidgetType;
    private final String styleID;
    private final int viewItemCornerRadiusPx;

    public ContentData(String sourceWidgetType, String styleID, int viewItemCornerRadiusPx, ArrayList<ContentItem> items) {
        this.sourceWidgetType = sourceWidgetType;
        this.styleID = styleID;
        this.viewItemCornerRadiusPx = viewItemCornerRadiusPx;
        this.contentDataItems = items;
    }

    public ArrayList<ContentItem> getContentDataItems() {
        return contentDataItems;
    }

    public String getSourceWidgetType() {
        return sourceWidgetType;
    }

    public String getStyleID() {
        return styleID;
    }

    public int getViewItemCorenrRadiusPx() {
        return viewItemCornerRadiusPx;
    }
}
