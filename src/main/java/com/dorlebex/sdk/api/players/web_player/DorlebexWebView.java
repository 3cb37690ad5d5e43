/*
 * Extends WebView with a client that intercepts every link the page opens and routes it by scheme
 * to another app through an intent. Errors from a missing app are logged, never thrown.
 */
package com.dorlebex.sdk.api.players.web_player;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorlebex.sdk.api.general.utils.SDKLogger;

/**
 * The web view of the SDK's pages. Links never open inside it: a mailto: link goes to a mail app,
 * an http or https link to the browser, and any other scheme, or a link that no app handles, is
 * dropped. An owner that needs other handling sets its own WebViewClient.
 */
public class DorlebexWebView extends WebView {

    public DorlebexWebView(Context context) {
        super(context);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A link without a scheme gives a null scheme, matches neither branch, and is
                // dropped.
                Uri uri = Uri.parse(url);
                String scheme = uri.getScheme();
                try {
                    if ("mailto".equalsIgnoreCase(scheme)) {
                        view.getContext().startActivity(new Intent(Intent.ACTION_SENDTO, uri));
                    } else if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        // BROWSABLE limits the match to activities that accept links from a
                        // browser.
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        view.getContext().startActivity(intent);
                    }
                } catch (ActivityNotFoundException e) {
                    // No app on the device handles the link.
                    SDKLogger.printErrorLog("No app to open " + url);
                }
                // Returning true for every link keeps the WebView itself from loading it, even
                // when no intent was sent.
                return true;
            }
        });
    }
}
