/*
 * Nests the SDK's card view, a support CardView subclass with no behaviour of its own.
 */
package com.dorlebex.sdk.api.general.custom_views;

import android.content.Context;
import android.support.v7.widget.CardView;

/**
 * Holder of the SDK's card views.
 */
public class CustomCardView {

    /**
     * The card that content item views are drawn on: rounded corners, elevation and content
     * padding come from the support CardView.
     */
    public static class DorlebexCardView extends CardView {

        /**
         * Only the code constructor exists, so the card cannot be inflated from XML.
         */
        public DorlebexCardView(Context context) {
            super(context);
        }
    }
}
