package com.dorlebex.sdk.api.ui_views.panel_view;

import com.dorlebex.sdk.api.structure.ContentItem;

/**
 * Notified when the user clicks a content item of the panel slider.
 */
public interface PanelViewListener {

    /**
     * @param contentItem the clicked item
     * @param position    its adapter position
     */
    void onItemClick(ContentItem contentItem, int position);
}
