/*
 * Builds a bottom bar layout from an optional JSON properties object: a background image view, a
 * single-line title, a small about view at the bottom right, and a hidden container holding a web
 * view and a close button that sits over the about view. Tapping the about view opens a dialog
 * sized to half the screen. The web view's container is hidden with a pop-out animation, either by
 * the close button or by a plain tap on the page. The touch listener, the link client and the
 * delayed hide share the close flag. The orientation flag, set at construction and on
 * configuration change, decides whether drags reach the web view.
 */
package com.dorlebex.sdk.api.ui_views;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.animation.Animator;

import com.dorlebex.events.DeviceUtils;
import com.dorlebex.sdk.api.dialogs.AboutDorlebexDialog;
import com.dorlebex.sdk.api.general.animations.GenAnimator;
import com.dorlebex.sdk.api.general.utils.AssetUtil;
import com.dorlebex.sdk.api.general.utils.SDKLogger;
import com.dorlebex.sdk.api.general.utils.ScreenUtils;
import com.dorlebex.sdk.api.general.utils.Utils;
import com.dorlebex.sdk.api.players.web_player.DorlebexWebView;
import com.dorlebex.sdk.api.ui_views.custom_drawables.XViewDrawable;
import com.dorlebex.sdk.api.ui_views.feed_view.FeedViewDialog;

import java.io.File;

import org.json.JSONObject;

public class DorlebexBottomBar extends RelativeLayout {
    public static final float BACKGROUND_RATIO     = 0.061458334F;

    /**
     * Container that holds the web view and its close button; it is made INVISIBLE at construction
     * and by hideAboutView, and its visibility is what isAboutViewVisible reports.
     */
    AboutDorlebexWebViewContainer                    mAboutDorlebexContainer;
    DorlebexWebView                                  mDorlebexWebView;
    /**
     * True when the current configuration is portrait; set in initView, refreshed in
     * onConfigurationChanged and read on each touch of the web view.
     */
    boolean mIsOrientationPortrait;
    /**
     * A drag or a link navigation clears this, so the delayed hide after the finger lifts does
     * nothing; the delayed task sets it back to true each time it runs.
     */
    boolean        mIsNeedToCloseWebViewOnClick = true;
    private JSONObject mPropertiesObject;
    private Utils.StaticHandler mStaticHandler;
    /**
     * Animation pivot in the about view's own coordinates, filled once in initAboutDorlebex and
     * passed to every hideAboutView animation.
     */
    private int[] mAboutDorlebexPivot;

    public DorlebexBottomBar(Context context, JSONObject propertiesObject) {
        super(context);
        mPropertiesObject = propertiesObject;
        // The child views and the fields their listeners use are all created here, before the view
        // can receive touches.
        initView();
    }

    /**
     * Lazily creates one handler on the main looper; its handleMessage does nothing, so it only
     * runs posted Runnables, such as the delayed hide in the web view's touch listener.
     */
    final Utils.StaticHandler getMyHandlerInstance() {
        if (mStaticHandler == null)
            mStaticHandler = new Utils.StaticHandler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                }
            };
        return mStaticHandler;
    }

    private void initAboutDorlebex() {
        // Smaller of the two screen dimensions, used for both horizontal margins so they scale
        // with the short side; e.g. 720 gives margins of 33 px (0.046296295 × 720 ≈ 33.3,
        // truncated).
        int min = Math.min(ScreenUtils.getScreenSize(getContext(), true), ScreenUtils.getScreenSize(getContext(), false));

        AboutDorlebexView aboutDorlebexView = new AboutDorlebexView(getContext());
        aboutDorlebexView.setId(Utils.generateViewId());
        aboutDorlebexView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is half of each screen dimension, e.g. 1080 by 1920 gives 540 by 960.
                int[] widthAndHeight = new int[2];
                widthAndHeight[0] = (int) (ScreenUtils.getScreenSize(getContext(), true) * 0.5f);
                widthAndHeight[1] = (int) (ScreenUtils.getScreenSize(getContext(), false) * 0.5f);

                AboutDorlebexDialog aboutDorlebexDialog = new AboutDorlebexDialog(getContext(), widthAndHeight);
                aboutDorlebexDialog.openDialog();
            }
        });
        LayoutParams aboutRelativeLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        aboutRelativeLayoutParams.rightMargin = (int) (0.046296295f * min);
        aboutRelativeLayoutParams.addRule(ALIGN_PARENT_RIGHT);
        aboutRelativeLayoutParams.addRule(ALIGN_PARENT_BOTTOM);
        addView(aboutDorlebexView, aboutRelativeLayoutParams);

        mAboutDorlebexPivot = new int[2];
        // Pivot for the pop-out animation, taken from the about view's measured size (its layout
        // params wrap it): half the width and the full height.
        aboutDorlebexView.measure(0, 0);
        // measure(0, 0) passes UNSPECIFIED specs, so these are the view's natural sizes before any
        // layout pass.
        mAboutDorlebexPivot[0] = aboutDorlebexView.getMeasuredWidth() / 2;
        mAboutDorlebexPivot[1] = aboutDorlebexView.getMeasuredHeight();

        mDorlebexWebView = new DorlebexWebView(getContext());
        // A wide viewport with overview mode fits the page's layout width into the web view, and
        // zoom is turned off.
        mDorlebexWebView.getSettings().setUseWideViewPort(true);
        mDorlebexWebView.getSettings().setLoadWithOverviewMode(true);
        mDorlebexWebView.getSettings().setSupportZoom(false);
        // The first link navigation clears the close flag and installs the client below, which
        // hands that link and every later one to the external handlers.
        mDorlebexWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // When a link is clicked, we don't want the webView to get closed
                mIsNeedToCloseWebViewOnClick = false;

                // We are overriding the default behavior in order to launch regular html link click to be opened in an underline browser only
                // If it's a mail - handle it in a mail client
                WebViewClient linkClient = new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String urlToOpen) {
                        try {
                            if (urlToOpen.startsWith("mailto:")) {
                                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(urlToOpen));
                                getContext().startActivity(intent);
                            } else {
                                Uri uri = Uri.parse(urlToOpen);
                                String scheme = uri.getScheme();
                                if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                                    getContext().startActivity(intent);
                                }
                            }
                        } catch (ActivityNotFoundException e) {
                            // No app on the device handles the link.
                            SDKLogger.printErrorLog("No app to open " + urlToOpen);
                        }
                        // Returning true for every URL, including schemes that are neither mailto
                        // nor http/https, stops the web view from loading it itself; unmatched
                        // schemes are simply dropped.
                        return true;
                    }
                };
                mDorlebexWebView.setWebViewClient(linkClient);

                // Delegating here means the very link that triggered the swap is also sent out;
                // the result is always true.
                return linkClient.shouldOverrideUrlLoading(view, url);
            }
        });

        mDorlebexWebView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A lift schedules the check 150 ms later, which gives a link navigation from the
                // same tap the chance to clear the flag before it is read.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    getMyHandlerInstance().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // If the webView is not turned off in an "onClick" request we need to close the webView
                            if (mIsNeedToCloseWebViewOnClick)
                                if (mAboutDorlebexContainer.getVisibility() == View.VISIBLE)
                                    hideAboutView();
                            mIsNeedToCloseWebViewOnClick = true;
                        }
                    }, 150);
                } else if (event.getAction() == MotionEvent.ACTION_MOVE)
                    mIsNeedToCloseWebViewOnClick = false;

                // In portrait, move events are consumed here and never reach the web view's own
                // touch handling, so dragging does not scroll it; in landscape every event passes
                // through, and in portrait every non-move event does.
                if (mIsOrientationPortrait)
                    return event.getAction() == MotionEvent.ACTION_MOVE;
                return false;
            }
        });

        mDorlebexWebView.setLongClickable(true);
        mDorlebexWebView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Reporting the long press as handled stops the web view's default long-press
                // handling.
                return true;
            }
        });

        mDorlebexWebView.setVerticalScrollBarEnabled(false);
        mDorlebexWebView.setHorizontalScrollBarEnabled(false);

        // The about page starts loading at construction, while its container is still invisible.
        mDorlebexWebView.loadUrl(AboutDorlebexDialog.ABOUT_PAGE_URL);

        mAboutDorlebexContainer = new AboutDorlebexWebViewContainer(getContext());
        mAboutDorlebexContainer.setVisibility(INVISIBLE);
        mAboutDorlebexContainer.addView(mDorlebexWebView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        Point displayPoint = DeviceUtils.getDisplayPoint(getContext());

        // The close button's side is 5.8% of the shorter display side, e.g. 1080 gives 62 px
        // (62.64 truncated); both the drawable bounds and the button's layout size use it.
        int closeButtonAndDeveloperNameBackgroundHeightAndWidth = (int) (0.058 * Math.min(displayPoint.x, displayPoint.y));

        XViewDrawable drawable = new XViewDrawable(getContext(), Color.parseColor("#04a0e1"));
        drawable.setBounds(0, 0, closeButtonAndDeveloperNameBackgroundHeightAndWidth, closeButtonAndDeveloperNameBackgroundHeightAndWidth);

        ImageView closeAboutDorlebexWebViewButton = new ImageView(getContext());
        closeAboutDorlebexWebViewButton.setScaleType(ImageView.ScaleType.FIT_XY);
        closeAboutDorlebexWebViewButton.setImageDrawable(drawable);
        closeAboutDorlebexWebViewButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The short click animation runs first, and the container is hidden only when that
                // animation ends.
                GenAnimator.clickItemAnimation(v, 100, new GenAnimator.ViewAnimationListener() {
                    @Override
                    public void onAnimationEnd() {
                        hideAboutView();
                    }

                    @Override
                    public void onAnimationStart() {

                    }
                });
            }
        });
        LayoutParams closeAboutDorlebexWebViewButtonLayoutParams = new LayoutParams(closeButtonAndDeveloperNameBackgroundHeightAndWidth, closeButtonAndDeveloperNameBackgroundHeightAndWidth);
        closeAboutDorlebexWebViewButtonLayoutParams.addRule(ALIGN_PARENT_RIGHT);
        // Leaves a 5 dp gap from the container's top and right edges.
        closeAboutDorlebexWebViewButtonLayoutParams.setMargins(0, Utils.dpTOpx(getContext(), 5), Utils.dpTOpx(getContext(), 5), 0);
        mAboutDorlebexContainer.addView(closeAboutDorlebexWebViewButton, closeAboutDorlebexWebViewButtonLayoutParams);

        LayoutParams containerParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Aligning the right and bottom edges with the about view puts the container's
        // bottom-right corner on the about view's, so the container extends up and to the left;
        // its left margin mirrors the about view's right margin.
        containerParams.addRule(ALIGN_RIGHT, aboutDorlebexView.getId());
        containerParams.addRule(ALIGN_BOTTOM, aboutDorlebexView.getId());
        containerParams.leftMargin = (int) (0.046296295f * min);

        addView(mAboutDorlebexContainer, containerParams);
    }

    private void initBackground() {
        File file = null;
        if (mPropertiesObject != null) {
            // A missing key gives an empty path; with no properties object, the file stays null
            // and BottomBarView receives null.
            String bottomBarBackgroundPath = mPropertiesObject.optString(FeedViewDialog.BOTTOM_BAR_BACKGROUND, "");
            file = AssetUtil.getAssetFile(getContext(), bottomBarBackgroundPath);
        }

        BottomBarView bottomBarView = new BottomBarView(getContext(), file);
        LayoutParams backgroundParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        backgroundParams.addRule(ALIGN_PARENT_BOTTOM);
        backgroundParams.addRule(CENTER_HORIZONTAL);

        // Background
        addView(bottomBarView, backgroundParams);
    }

    private void initPromotedByDorlebexTextView() {
        TextView promotedByTextView = new TextView(getContext());
        // Falls back to the built-in title both when the key is missing and when no properties
        // object was given.
        promotedByTextView.setText(mPropertiesObject != null
                ? mPropertiesObject.optString(FeedViewDialog.BOTTOM_BAR_TITLE, "Promoted content by ACMEPLAY")
                : "Promoted content by ACMEPLAY");
        promotedByTextView.setTextSize(14);
        promotedByTextView.setSingleLine(true);
        promotedByTextView.setGravity(Gravity.CENTER);
        promotedByTextView.setTextColor(Color.WHITE);

        LayoutParams promotedByTextViewLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        promotedByTextViewLayoutParams.addRule(ALIGN_PARENT_BOTTOM);
        promotedByTextViewLayoutParams.addRule(CENTER_HORIZONTAL);
        addView(promotedByTextView, promotedByTextViewLayoutParams);
    }

    private void initView() {
        // Children are added in the order below, and later ones draw above earlier ones: the
        // background first, then the title, then the about view and its container on top.
        mIsOrientationPortrait = getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        initBackground();
        initPromotedByDorlebexTextView();
        initAboutDorlebex();
    }

    public void hideAboutView() {
        // Animates the container out toward the bottom right around the pivot from
        // initAboutDorlebex, then hides it in the listener.
        GenAnimator.playPopOutToRightBottom(mAboutDorlebexContainer, mAboutDorlebexPivot, new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                mAboutDorlebexContainer.setVisibility(INVISIBLE);
                // After a completed hide, the web view steps back one entry in its history; a
                // cancelled animation only hides the container and keeps the current page.
                mDorlebexWebView.goBack();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                mAboutDorlebexContainer.setVisibility(INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }

        });
    }

    public boolean isAboutViewVisible() {
        return mAboutDorlebexContainer.getVisibility() == VISIBLE;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reads the orientation from resources again, as initView does, so the touch listener's
        // drag rule follows the new orientation.
        mIsOrientationPortrait = getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

        // Returns the web view's scroll position to the top-left corner after the change.
        mDorlebexWebView.scrollTo(0, 0);
    }
}
