/*
 * A RelativeLayout whose only addition is an opaque white background, set in the constructor so
 * its children draw over white.
 */
package com.dorlebex.sdk.api.ui_views;

import android.content.Context;
import android.graphics.Color;
import android.widget.RelativeLayout;

/**
 * White frame that holds the about web view and its close button.
 */
public class AboutDorlebexWebViewContainer extends RelativeLayout {

    public AboutDorlebexWebViewContainer(Context context) {
        super(context);
        setBackgroundColor(Color.WHITE);
    }
}
