package com.dorlebex.sdk.api.ui_views.panel_view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dorlebex.sdk.api.PanelView;
import com.dorlebex.sdk.api.general.ContentExecutionHandler;
import com.dorlebex.sdk.api.general.ContentExecutionHandler.IOnHandleClickListener;
import com.dorlebex.sdk.api.general.ContentLogicLoader;
import com.dorlebex.sdk.api.general.ContentLogicLoader.IOnContentDataReadyCallback;
import com.dorlebex.sdk.api.general.utils.AssetUtil;
import com.dorlebex.sdk.api.general.database.DatabaseManager;
import com.dorlebex.sdk.api.general.enums.WidgetType;
import com.dorlebex.sdk.api.general.utils.CookieManager;
import com.dorlebex.sdk.api.general.utils.SDKLogger;
import com.dorlebex.sdk.api.general.utils.StorageLife;
import com.dorlebex.sdk.api.general.utils.Utils;
import com.dorlebex.sdk.api.structure.ContentData;
import com.dorlebex.sdk.api.structure.ContentItem;

import org.json.JSONObject;

/**
 * StandardPanelView.java - A class represents the Standard Panel View
 * The StandardPanelView extends AbstractPanelView and implements the logic requires to present
 * panel content items and expand panel view while user interact with it.
 */
public class StandardPanelView extends AbstractPanelView {

    public static final String TAG = StandardPanelView.class.getSimpleName();

    PanelSliderView mPanelSliderView;

    public StandardPanelView(Context context, JSONObject config) {
        super(context, config);
    }

    /**
     * Parse the panelView properties received from server
     *
     * @param context    context to access the internal application info
     * @param jsonObject object consisting the properties that will be parsed.
     * @return true if parses successfully, false otherwise
     */
    public static boolean parsePanelData(Context context, JSONObject jsonObject) {

        //Check if there is data to parse
        if (jsonObject != null) {

            try {
                // The class's simple name is written into the config under PanelView.TAG before it
                // is stored.
                jsonObject.put(PanelView.TAG, TAG);

                //Load the stored properties JSON Object
                JSONObject propertiesJSONObject = DatabaseManager.getInstance(context).getConfigTable().loadProperties(PanelView.TAG);

                //Get the url from assets and set it to the properties object
                boolean result = AssetUtil.loadAsset(context, propertiesJSONObject, jsonObject, "btnOpenedUrl");
                // The second asset is loaded only if the first succeeded. The properties are
                // stored only when both loaded, so a partial load never overwrites the stored
                // config.
                if (result) {
                    result = AssetUtil.loadAsset(context, propertiesJSONObject, jsonObject, "btnClosedUrl");
                }

                //If the all assets loaded successfully
                if (result) {
                    //Save the configurations data to DB
                    DatabaseManager.getInstance(context).getConfigTable().insertProperties(PanelView.TAG, jsonObject);
                }
                // Returns false on null input or on any exception, which is only logged.
                return result;
            } catch (Exception e) {
                //discard any exception opening the assets
                SDKLogger.printErrorLog(PanelView.TAG, "Error when trying to parse dorlebex PanelView properties" + e.getMessage());
            }

        }

        return false;
    }

    /**
     * Create Shadow line bg according to the panel position
     */
    protected void createShadowLineBg() {
        // Stays null if mPanelType matches none of the four cases, and the shadow background is
        // then set to null.
        GradientDrawable shadow = null;

        //Setting shadow line background drawable according to the Panel state
        int[] colors = new int[]{Color.parseColor("#dd000000"), 0};
        switch (mPanelType) {

            case BOTTOM:
                shadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);
                break;
            case TOP:
                shadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
                break;
            case LEFT:
                shadow = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
                break;
            case RIGHT:
                shadow = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, colors);
                break;
        }

        //Support prior version to JEllyBean
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mShadowLine.setBackground(shadow);
        } else {
            mShadowLine.setBackgroundDrawable(shadow);
        }
    }

    /**
     * Initialize the ContentLogicLoader and set the IOnContentDataReady callback
     */
    @Override
    protected void initContentLogicLoader() {

        mContentLogicLoader = new ContentLogicLoader(new IOnContentDataReadyCallback() {
            @Override
            public void onDataReady(ContentData contentData) {

                // The progress view is hidden even when contentData is null. In that case the
                // slider content is left unchanged.
                mPanelSliderView.showLoadingProgressView(false);

                if (contentData != null) {
                    //Reset the widget storage
                    CookieManager.resetStorage(getContext(), WidgetType.WIDGET_TYPE_PANEL.getStringValue(), StorageLife.WIDGET);
                    //Poblate the panel slider view with the content data
                    mPanelSliderView.setContentData(contentData);
                }

            }

            @Override
            public void onLoadContentFailed() {
                // nothing implemented here
            }
        });


    }

    /**
     * init the Inner Panel View (Panel slider view)
     */
    @Override
    protected void initInnerPanelView() {
        mPanelSliderView = new PanelSliderView(getContext());
        // A generated id is needed because the rules in initPanelViewsRules anchor the bottom bar
        // and lock button to this view's id.
        mPanelSliderView.setId(Utils.generateViewId());
        mPanelSliderView.setBackgroundColor(mPanelBgColor);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams
                (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        mInnerContainer.addView(mPanelSliderView, params);

        //Setting listeners to the panel slider view
        mPanelSliderView.setPanelViewListener(new PanelViewListener() {

            @Override
            public void onItemClick(ContentItem contentItem, int position) {
                // Only one item click is handled at a time. The flag is set back only when the
                // handler calls onRestoreClick; until then, further clicks are ignored.
                if (mAllowClickHandling) {
                    mAllowClickHandling = false;

                    ContentExecutionHandler.handleContentItemClick(getContext(), contentItem, WidgetType.WIDGET_TYPE_PANEL.getStringValue(), mStyleId, position, true, false,
                            new IOnHandleClickListener() {
                                @Override
                                public void onRestoreClick() {
                                    mAllowClickHandling = true;
                                }
                            });

                }

            }

        });

    }


    /**
     * Init all panel inner Views rules e.g. panel slider height, container height, lock button position etc.
     */
    @Override
    protected void initPanelViewsRules() {
        //Create Shadow background drawable
        createShadowLineBg();
        //Outer container of wrap_content width and height
        RelativeLayout.LayoutParams outerParams = new RelativeLayout.LayoutParams
                (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);


        // Each view keeps the params object it is given here, so the rules the switch below adds
        // to these same objects still take effect at the next layout pass.
        setLayoutParams(outerParams);

        //Init all sub rules to default values
        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams
                (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Fresh params objects are built on every call, so calling this method again replaces
        // earlier rules instead of adding to them.
        mInnerContainer.setLayoutParams(containerParams);

        RelativeLayout.LayoutParams panelSliderParams = new RelativeLayout.LayoutParams
                (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        mPanelSliderView.setLayoutParams(panelSliderParams);

        RelativeLayout.LayoutParams bottomBarParams = new RelativeLayout.LayoutParams
                (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        mBottomBarContainer.setLayoutParams(bottomBarParams);

        RelativeLayout.LayoutParams panelHandleParms = new RelativeLayout.LayoutParams
                (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        mPanelHandle.setLayoutParams(panelHandleParms);

        //Set shadow layout to match parent and height of 3dp
        RelativeLayout.LayoutParams shadowLineParams = new RelativeLayout.LayoutParams
                (ViewGroup.LayoutParams.MATCH_PARENT, Utils.dpTOpx(getContext(), 3));

        mShadowLine.setLayoutParams(shadowLineParams);

        RelativeLayout.LayoutParams parentLockParms = new RelativeLayout.LayoutParams
                (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        mParentalLockButton.setLayoutParams(parentLockParms);


        RelativeLayout.LayoutParams aboutParms = new RelativeLayout.LayoutParams
                (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        mAboutDorlebexButton.setLayoutParams(aboutParms);

        //The margin between edge of container to the panel handle
        final int edgeMarginPadding = Utils.dpTOpx(getContext(), 6);

        //Change rule according to the panel layout
        switch (mPanelType) {
            case BOTTOM:

                mPanelSliderView.setPanelType(PANEL_TYPE.BOTTOM);

                //Panel content container params - below panel handle
                containerParams.addRule(RelativeLayout.BELOW, mPanelHandle.getId());
                containerParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                containerParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

                //Shadow for panel to look like it above content - set shadow above panel
                shadowLineParams.addRule(RelativeLayout.ABOVE, mInnerContainer.getId());
                shadowLineParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                shadowLineParams.height = Utils.dpTOpx(getContext(), 3);

                //Adjust parent lock button and about layout params in order to match design spec
                bottomBarParams.addRule(RelativeLayout.BELOW, mPanelSliderView.getId());
                // The bottom bar stretches between the about button on its left and the lock
                // button on its right.
                bottomBarParams.addRule(RelativeLayout.RIGHT_OF, mAboutDorlebexButton.getId());
                bottomBarParams.addRule(RelativeLayout.LEFT_OF, mParentalLockButton.getId());

                //Adjust passed icon params due to container params change
                aboutParms.addRule(RelativeLayout.ALIGN_BOTTOM, mBottomBarContainer.getId());
                parentLockParms.addRule(RelativeLayout.ALIGN_BOTTOM, mBottomBarContainer.getId());

                parentLockParms.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

                mPoweredByTextView.setVisibility(View.VISIBLE);

                //Adjust panel Handle position by alignment in its layout params
                switch (mHandlePosition) {
                    case START:
                        panelHandleParms.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                        panelHandleParms.leftMargin = edgeMarginPadding;
                        break;
                    case CENTER:
                        panelHandleParms.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        break;
                    case END:
                        // For END, the handle's right edge is aligned with the inner container,
                        // not with the parent.
                        panelHandleParms.addRule(RelativeLayout.ALIGN_RIGHT, mInnerContainer.getId());
                        panelHandleParms.rightMargin = edgeMarginPadding;
                        break;
                }

                //Set the main layout to be anchored to Bottom layout
                outerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

                break;

            case TOP:
                mPanelSliderView.setPanelType(PANEL_TYPE.TOP);

                //Panel content container params - aligned to parent top
                containerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                containerParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                containerParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

                //Adjust parent lock button and about layout params in order to match design spec
                bottomBarParams.addRule(RelativeLayout.BELOW, mPanelSliderView.getId());

                aboutParms.addRule(RelativeLayout.ALIGN_BOTTOM, mBottomBarContainer.getId());
                parentLockParms.addRule(RelativeLayout.ALIGN_BOTTOM, mBottomBarContainer.getId());

                // RelativeLayout only checks whether ALIGN_PARENT_RIGHT is zero or non-zero, so
                // the id passed here acts as the enabling value and pins the lock to the parent's
                // right edge.
                parentLockParms.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, mBottomBarContainer.getId());
                bottomBarParams.addRule(RelativeLayout.RIGHT_OF, mAboutDorlebexButton.getId());
                bottomBarParams.addRule(RelativeLayout.LEFT_OF, mParentalLockButton.getId());

                //Align the panel handle according to panel slider container
                panelHandleParms.addRule(RelativeLayout.BELOW, mInnerContainer.getId());

                //Adjust shadow params
                shadowLineParams.addRule(RelativeLayout.BELOW, mInnerContainer.getId());
                shadowLineParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                shadowLineParams.height = Utils.dpTOpx(getContext(), 3);

                mPoweredByTextView.setVisibility(View.VISIBLE);

                //Adjust panel Handle position by alignment in its layout params
                switch (mHandlePosition) {
                    case START:
                        panelHandleParms.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                        panelHandleParms.leftMargin = edgeMarginPadding;
                        break;
                    case CENTER:
                        panelHandleParms.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        break;
                    case END:
                        panelHandleParms.addRule(RelativeLayout.ALIGN_RIGHT, mInnerContainer.getId());
                        panelHandleParms.rightMargin = edgeMarginPadding;
                        break;
                }

                //Set the main layout to be anchored to top layout
                outerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

                break;

            case LEFT:

                mPanelSliderView.setPanelType(PANEL_TYPE.LEFT);

                //Panel content container params - to the left of panel handle
                containerParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                // Side panels swap sizing: the container wraps its width and fills the height.
                containerParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                containerParams.height = ViewGroup.LayoutParams.MATCH_PARENT;

                //Align panel handle to the right of container
                panelHandleParms.addRule(RelativeLayout.RIGHT_OF, mInnerContainer.getId());

                aboutParms.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                parentLockParms.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                // The lock button's right edge is aligned with the slider rather than with the
                // parent.
                parentLockParms.addRule(RelativeLayout.ALIGN_RIGHT, mPanelSliderView.getId());

                //Match bottom bar width to be from lock to about button only
                bottomBarParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                bottomBarParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                //Align bottom bar to the bottom of panel
                bottomBarParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                bottomBarParams.addRule(RelativeLayout.RIGHT_OF, mAboutDorlebexButton.getId());
                bottomBarParams.addRule(RelativeLayout.LEFT_OF, mParentalLockButton.getId());
                //Align panel slider bottom with bottom bar
                panelSliderParams.addRule(RelativeLayout.ABOVE, mBottomBarContainer.getId());
                //Align shadow to the right
                shadowLineParams.addRule(RelativeLayout.RIGHT_OF, mInnerContainer.getId());
                shadowLineParams.width = Utils.dpTOpx(getContext(), 3);
                shadowLineParams.height = ViewGroup.LayoutParams.MATCH_PARENT;

                //Hide the powered by dorlebex text view
                mPoweredByTextView.setVisibility(View.INVISIBLE);

                //Adjust panel Handle position by alignment in its layout params
                switch (mHandlePosition) {
                    case START:
                        // For side panels START and END mean top and bottom, and the margin is
                        // applied on that edge.
                        panelHandleParms.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        panelHandleParms.topMargin = edgeMarginPadding;
                        break;
                    case CENTER:
                        panelHandleParms.addRule(RelativeLayout.CENTER_VERTICAL);
                        break;
                    case END:
                        panelHandleParms.addRule(RelativeLayout.ALIGN_BOTTOM, mInnerContainer.getId());
                        panelHandleParms.bottomMargin = edgeMarginPadding;
                        break;
                }

                //Set the main layout to be anchored to left layout
                outerParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

                break;

            case RIGHT:

                mPanelSliderView.setPanelType(PANEL_TYPE.RIGHT);

                //Panel content container params - to the right of panel handle
                containerParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                containerParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                containerParams.height = ViewGroup.LayoutParams.MATCH_PARENT;

                aboutParms.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                parentLockParms.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                parentLockParms.addRule(RelativeLayout.ALIGN_RIGHT, mPanelSliderView.getId());

                //Adjust parent lock button and about layout params in order to match design spec
                //Match bottom bar width to be from lock to about button only
                bottomBarParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                bottomBarParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                //Align bottom bar to the bottom of panel
                bottomBarParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                bottomBarParams.addRule(RelativeLayout.RIGHT_OF, mAboutDorlebexButton.getId());
                bottomBarParams.addRule(RelativeLayout.LEFT_OF, mParentalLockButton.getId());

                //Align panel slider bottom with bottom bar rules
                panelSliderParams.addRule(RelativeLayout.ABOVE, mBottomBarContainer.getId());

                //Set the shadow view to the left of the container
                shadowLineParams.addRule(RelativeLayout.LEFT_OF, mInnerContainer.getId());
                shadowLineParams.width = Utils.dpTOpx(getContext(), 3);
                shadowLineParams.height = ViewGroup.LayoutParams.MATCH_PARENT;

                //Adjust panel Handle position by alignment in its layout params
                panelHandleParms.addRule(RelativeLayout.LEFT_OF, mInnerContainer.getId());

                //Hide powered by dorlebex text view
                mPoweredByTextView.setVisibility(View.INVISIBLE);

                //Adjust panel Handle position by alignment in its layout params
                switch (mHandlePosition) {
                    case START:
                        panelHandleParms.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        panelHandleParms.topMargin = edgeMarginPadding;
                        break;
                    case CENTER:
                        panelHandleParms.addRule(RelativeLayout.CENTER_VERTICAL);
                        break;
                    case END:
                        panelHandleParms.addRule(RelativeLayout.ALIGN_BOTTOM, mInnerContainer.getId());
                        panelHandleParms.bottomMargin = edgeMarginPadding;
                        break;
                }

                //Set the main layout to be anchored to right layout
                outerParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

                break;


        }
    }

    /**
     * init the Inner Panel shadow view
     */
    @Override
    protected void initShadowView() {
        // The shadow line starts invisible and is shown only from the start of expand until the
        // end of collapse. These 3dp params are replaced in initPanelViewsRules.
        mShadowLine = new LinearLayout(getContext());
        RelativeLayout.LayoutParams shadowLineParams = new RelativeLayout.LayoutParams
                (ViewGroup.LayoutParams.MATCH_PARENT, Utils.dpTOpx(getContext(), 3));
        mContainer.addView(mShadowLine, shadowLineParams);
        // The 0.2 alpha multiplies the gradient's own 0xdd alpha (221/255, about 0.87), so the
        // darkest edge of the shadow ends up at roughly 0.2 × 0.87 ≈ 0.17 opacity.
        mShadowLine.setAlpha(0.2f);
        mShadowLine.setVisibility(View.INVISIBLE);
    }

    /**
     * Define and trigger actions that need to happen when Collapse Panel animation has ended.
     */
    @Override
    protected void onCollapsePanelAnimationEnded() {
        // The slider content is cleared after each collapse, so each expand starts empty and
        // reloads.
        super.onCollapsePanelAnimationEnded();
        mShadowLine.setVisibility(View.INVISIBLE);
        mPanelSliderView.clearContent();
    }

    /**
     * Define and trigger actions that need to happen when expand Panel animation starts.
     */
    @Override
    protected void onExpandPanelAnimationStarted() {
        // Content is requested on every expand. The progress view stays visible until onDataReady
        // hides it.
        super.onExpandPanelAnimationStarted();
        mShadowLine.setVisibility(View.VISIBLE);
        mPanelSliderView.showLoadingProgressView(true);
        mContentLogicLoader.loadContent(getContext(), WidgetType.WIDGET_TYPE_PANEL.getStringValue(), mStyleId);
    }


    /**
     * Set the panel View color
     *
     * @param panelColor the color of the panel bg
     */
    @Override
    public void setPanelColor(int panelColor) {

        super.setPanelColor(panelColor);
        // The slider may not exist yet. When initInnerPanelView creates it, it applies
        // mPanelBgColor itself.
        if (mPanelSliderView != null) {
            mPanelSliderView.setBackgroundColor(mPanelBgColor);
        }

    }

}
