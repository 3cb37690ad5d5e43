/*
 * Builds the about screen in onCreate: a web view filling the container, a square close button
 * sized from the window's shorter side, and a window sized to the given pixels. Content goes
 * through BaseDialog.setContentView, so the BaseDialog hooks see this window too. The close button
 * dismisses through closeDialog.
 */
package com.dorlebex.sdk.api.dialogs;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dorlebex.sdk.api.general.BaseDialog;
import com.dorlebex.sdk.api.general.utils.Utils;
import com.dorlebex.sdk.api.players.web_player.DorlebexWebView;
import com.dorlebex.sdk.api.ui_views.AboutDorlebexWebViewContainer;
import com.dorlebex.sdk.api.ui_views.custom_drawables.XViewDrawable;

/**
 * The "about" dialog: the SDK's about page in a web view, in a window of the given width and
 * height, with a close button at its top right. Links on the page open outside, as
 * DorlebexWebView hands them on.
 */
public class AboutDorlebexDialog extends BaseDialog {

    public static final String ABOUT_PAGE_URL = "https://acmeplay.example/v3policy/";

    /**
     * Index 0 is the width and index 1 the height, both in pixels; onCreate reads both.
     */
    private final int[] mWidthAndHeight;

    /**
     * @param widthAndHeight the window's width and height in pixels
     */
    public AboutDorlebexDialog(Context context, int[] widthAndHeight) {
        super(context, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
        mWidthAndHeight = widthAndHeight;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AboutDorlebexWebViewContainer container = new AboutDorlebexWebViewContainer(getContext());

        DorlebexWebView webView = new DorlebexWebView(getContext());
        // Wide viewport together with overview mode lays the page out at its own width and zooms
        // out to fit the window. Zoom is turned off so the scale stays fixed.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setSupportZoom(false);
        webView.loadUrl(ABOUT_PAGE_URL);
        container.addView(webView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        // The window is half the screen, so this is the bottom bar's 5.8% of the shorter screen side.
        int closeButtonSize = (int) (0.116f * Math.min(mWidthAndHeight[0], mWidthAndHeight[1]));
        // A 1000 by 540 window gives 0.116 × 540 = 62.64, truncated to 62 px a side, and FIT_XY
        // stretches the drawable to that square.
        ImageView closeButton = new ImageView(getContext());
        closeButton.setScaleType(ImageView.ScaleType.FIT_XY);
        closeButton.setImageDrawable(new XViewDrawable(getContext(), Color.parseColor("#04a0e1")));
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialog();
            }
        });
        RelativeLayout.LayoutParams closeButtonParams = new RelativeLayout.LayoutParams(closeButtonSize, closeButtonSize);
        // With no vertical rule the button stays at the top, and the margins below keep it off the
        // top and right edges.
        closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeButtonParams.setMargins(0, Utils.dpTOpx(getContext(), 5), Utils.dpTOpx(getContext(), 5), 0);
        container.addView(closeButton, closeButtonParams);

        setContentView(container);
        // The window takes the given pixel size rather than the theme's default dialog size.
        getWindow().setLayout(mWidthAndHeight[0], mWidthAndHeight[1]);
    }
}
