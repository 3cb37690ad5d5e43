/*
 * The constructor runs a fixed build order: config defaults, then the containers, the subclass
 * hooks and the shared buttons, then the colour, which needs every button to exist. Clicks on the
 * handle call togglePanel, which flips mIsExpanded and animates this view's own translation on the
 * axis given by mPanelType. onLayout and togglePanel share mIsExpanded and mPanelAnimator. While
 * the panel is collapsed and idle, every layout resets the translation to the collapsed offset,
 * which is measured from the handle's current position.
 */
package com.dorlebex.sdk.api.ui_views.panel_view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlebex.sdk.api.dialogs.AboutDorlebexDialog;
import com.dorlebex.sdk.api.dialogs.ParentalLockDialog;
import com.dorlebex.sdk.api.general.ContentLogicLoader;
import com.dorlebex.sdk.api.general.utils.SDKLogger;
import com.dorlebex.sdk.api.general.utils.ScreenUtils;
import com.dorlebex.sdk.api.general.utils.SharedPreferencesUtils;
import com.dorlebex.sdk.api.general.utils.Utils;

import org.json.JSONObject;

/**
 * AbstractPanelView.java - The base of the sliding panels.
 * It reads the panel config, builds the containers, the handle, the parental lock and about
 * buttons and the bottom bar, and slides the panel in and out when the handle is clicked. While
 * collapsed, the panel is moved out towards its side so that only the handle shows.
 * Views: this > mContainer > {mInnerContainer, mShadowLine, mPanelHandle};
 * mInnerContainer > {panel content, mBottomBarContainer > mPoweredByTextView, mAboutDorlebexButton,
 * mParentalLockButton}. Subclasses place them in initPanelViewsRules.
 */
public abstract class AbstractPanelView extends RelativeLayout {

    private static final String TAG = AbstractPanelView.class.getSimpleName();

    // Config keys
    public static final String PANEL_TYPE_KEY = "panelType";
    public static final String HANDLE_POSITION_KEY = "handlePosition";
    public static final String PANEL_BG_COLOR = "panelBgColor";
    public static final String STYLE_ID = "style_id";

    private static final String POWERED_BY_TEXT = "Powered by ACMEPLAY";
    /**
     * Used for both slide directions; togglePanel ignores handle clicks for this long after each
     * accepted one.
     */
    private static final int PANEL_ANIMATION_DURATION_MS = 400;

    /**
     * Where the handle sits along the panel's edge: left, middle or right for top and bottom
     * panels, top, middle or bottom for side panels.
     */
    public enum HANDLE_POSITION {
        START, CENTER, END
    }

    protected PANEL_TYPE mPanelType;
    protected HANDLE_POSITION mHandlePosition;
    protected int mPanelBgColor;
    protected String mStyleId;
    protected boolean mAllowClickHandling = true;
    protected ContentLogicLoader mContentLogicLoader;

    protected RelativeLayout mContainer;
    protected RelativeLayout mInnerContainer;
    protected LinearLayout mShadowLine;
    protected RelativeLayout mBottomBarContainer;
    protected TextView mPoweredByTextView;
    protected PanelButton mPanelHandle;
    protected PanelButton mParentalLockButton;
    protected PanelButton mAboutDorlebexButton;

    /**
     * Starts false, so the first layout puts the panel in its collapsed position. togglePanel
     * flips it when the slide starts, not when it ends.
     */
    private boolean mIsExpanded;
    /**
     * Null until the first click. It is kept so that a running slide can block new clicks and hold
     * off onLayout's offset reset.
     */
    private ObjectAnimator mPanelAnimator;

    public AbstractPanelView(Context context, JSONObject config) {
        super(context);
        // A null config acts as an empty one, so every default applies: BOTTOM, CENTER, an empty
        // style id and white.
        readConfig(config != null ? config : new JSONObject());
        initContainers();
        // The hooks run once the containers exist. The shadow and the inner panel view come first,
        // since the rules anchor the other views to them.
        initShadowView();
        initInnerPanelView();
        initBottomBar();
        initPanelHandle();
        initPanelViewsRules();
        initContentLogicLoader();
        // Must come after initBottomBar and initPanelHandle, since it touches the bottom bar and
        // all three buttons; called earlier it would throw a NullPointerException.
        setPanelColor(mPanelBgColor);
    }

    /**
     * Called last among the hooks, after initPanelViewsRules, so every view already exists and is
     * placed.
     */
    protected abstract void initContentLogicLoader();

    protected abstract void initInnerPanelView();

    /**
     * Runs after the containers, the shadow, the inner view, the bottom bar and all three buttons
     * exist, so every generated id is available to anchor to.
     */
    protected abstract void initPanelViewsRules();

    protected abstract void initShadowView();

    /**
     * Called when the collapse animation has ended. Subclasses hide and clear their content here.
     */
    protected void onCollapsePanelAnimationEnded() {
    }

    /**
     * Called when the expand animation starts. Subclasses show and load their content here.
     */
    protected void onExpandPanelAnimationStarted() {
    }

    /**
     * Set the panel colour: the bottom bar's background and the buttons' base colour.
     */
    public void setPanelColor(int panelColor) {
        // The constructor calls this once with the config colour; a later call replaces it on the
        // bottom bar and all three buttons.
        mPanelBgColor = panelColor;
        mBottomBarContainer.setBackgroundColor(panelColor);
        mPanelHandle.setBaseColor(panelColor);
        mAboutDorlebexButton.setBaseColor(panelColor);
        mParentalLockButton.setBaseColor(panelColor);
    }

    private void readConfig(JSONObject config) {
        // Names match case-insensitively, so "left" gives LEFT; a missing or unknown name falls
        // back to BOTTOM.
        mPanelType = findByName(PANEL_TYPE.values(), config.optString(PANEL_TYPE_KEY), PANEL_TYPE.BOTTOM);
        mHandlePosition = findByName(HANDLE_POSITION.values(), config.optString(HANDLE_POSITION_KEY), HANDLE_POSITION.CENTER);
        mStyleId = config.optString(STYLE_ID);
        // White unless the config holds a colour that parses. "#FF0000" gives red, while a value
        // Color.parseColor rejects, such as "#FF000", is logged and white stays.
        mPanelBgColor = Color.WHITE;
        try {
            if (config.has(PANEL_BG_COLOR)) {
                mPanelBgColor = Color.parseColor(config.getString(PANEL_BG_COLOR));
            }
        } catch (Exception e) {
            SDKLogger.printErrorLog(TAG, "Error when trying to parse the panel color: " + e.getMessage());
        }
    }

    /**
     * Returns the first constant whose name equals the text, ignoring case. A null name never
     * matches, since equalsIgnoreCase(null) is false, so the default comes back.
     */
    private static <T extends Enum<T>> T findByName(T[] values, String name, T defaultValue) {
        for (T value : values) {
            if (value.name().equalsIgnoreCase(name)) {
                return value;
            }
        }
        return defaultValue;
    }

    private void initContainers() {
        mContainer = new RelativeLayout(getContext());
        // WRAP_CONTENT makes the outer container take the size of its children, the inner
        // container and the handle.
        addView(mContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        mInnerContainer = new RelativeLayout(getContext());
        // The generated id lets layout rules reference the inner container.
        mInnerContainer.setId(Utils.generateViewId());
        mContainer.addView(mInnerContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private void initBottomBar() {
        mBottomBarContainer = new RelativeLayout(getContext());
        mBottomBarContainer.setId(Utils.generateViewId());
        mPoweredByTextView = new TextView(getContext());
        mPoweredByTextView.setText(POWERED_BY_TEXT);
        mPoweredByTextView.setTextColor(Color.GRAY);
        mPoweredByTextView.setTextSize(12);
        mPoweredByTextView.setSingleLine(true);
        LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textParams.addRule(CENTER_IN_PARENT);
        mBottomBarContainer.addView(mPoweredByTextView, textParams);
        // Added with no rules; initPanelViewsRules places it, and the two buttons below, inside
        // the inner container.
        mInnerContainer.addView(mBottomBarContainer);

        mAboutDorlebexButton = createPanelButton(PANEL_BUTTON_TYPE.ABOUT_DORLEBEX, new Runnable() {
            @Override
            public void run() {
                // The dialog is given half of each screen dimension, from getHalfScreenSize.
                new AboutDorlebexDialog(getContext(), getHalfScreenSize()).openDialog();
            }
        });
        mAboutDorlebexButton.setRoundedCornerDirection(PanelButton.RoundedCornerDirection.RIGHT);
        mInnerContainer.addView(mAboutDorlebexButton);

        mParentalLockButton = createPanelButton(PANEL_BUTTON_TYPE.PARENTAL_LOCK, new Runnable() {
            @Override
            public void run() {
                // The callback re-reads the stored lock state, so the icon follows whatever the
                // dialog changed.
                ParentalLockDialog.openIfPossible(getContext(), new Runnable() {
                    @Override
                    public void run() {
                        updateLockIcon();
                    }
                });
            }
        });
        mParentalLockButton.setRoundedCornerDirection(PanelButton.RoundedCornerDirection.LEFT);
        // Sets the icon from the stored state before the button is added.
        updateLockIcon();
        mInnerContainer.addView(mParentalLockButton);
    }

    private void initPanelHandle() {
        mPanelHandle = createPanelButton(PANEL_BUTTON_TYPE.HANDLE_OPEN, new Runnable() {
            @Override
            public void run() {
                togglePanel();
            }
        });
        // Added last so that the handle is drawn above the shadow line.
        mContainer.addView(mPanelHandle);
    }

    /**
     * Creates a button of this panel's type that runs the given action when its click animation
     * ends.
     */
    private PanelButton createPanelButton(PANEL_BUTTON_TYPE buttonType, final Runnable onClickEnd) {
        // Only the end of the click animation triggers the action; onClickStarted does nothing.
        PanelButton button = new PanelButton(getContext(), mPanelType, buttonType, new PanelButton.PanelButtonListener() {
            @Override
            public void onClickEnd() {
                onClickEnd.run();
            }

            @Override
            public void onClickStarted() {
            }
        });
        // Generated ids let initPanelViewsRules position views relative to these buttons.
        button.setId(Utils.generateViewId());
        return button;
    }

    private int[] getHalfScreenSize() {
        // Each dimension is halved and truncated: 1080 becomes 540 and 1917 becomes 958. The array
        // holds the size for the true flag first, then the one for the false flag.
        return new int[]{(int) (ScreenUtils.getScreenSize(getContext(), true) * 0.5f),
                (int) (ScreenUtils.getScreenSize(getContext(), false) * 0.5f)};
    }

    /**
     * The lock is active while any value is stored under its key.
     */
    private void updateLockIcon() {
        mParentalLockButton.setIsLockActive(
                SharedPreferencesUtils.loadSharedPreferencesData(getContext(), ParentalLockDialog.PARENTAL_LOCK_ACTIVE_KEY) != null);
    }

    private boolean isSidePanel() {
        return mPanelType == PANEL_TYPE.LEFT || mPanelType == PANEL_TYPE.RIGHT;
    }

    /**
     * The translation that moves the panel towards its side until the handle's outer edge meets
     * the panel's edge, so that only the handle stays in view.
     */
    private float getCollapsedOffset() {
        // Example for RIGHT: a panel width of 400, a container left of 0 and a handle right edge
        // at 80 give 320. The view moves 320 px right, and the handle's right edge lands on the
        // panel's own right edge. For LEFT, a handle whose left edge is 320 px into the container
        // gives -320.
        switch (mPanelType) {
            case LEFT:
                return -(mContainer.getLeft() + mPanelHandle.getLeft());
            case TOP:
                return -(mContainer.getTop() + mPanelHandle.getTop());
            case RIGHT:
                return getWidth() - (mContainer.getLeft() + mPanelHandle.getRight());
            default:
                // BOTTOM, the default, mirrors RIGHT on the vertical axis.
                return getHeight() - (mContainer.getTop() + mPanelHandle.getBottom());
        }
    }

    private void togglePanel() {
        // A click while the panel slides is ignored.
        if (mPanelAnimator != null && mPanelAnimator.isRunning()) {
            return;
        }
        // The state flips when the slide starts, so onLayout and a later click both see the target
        // state.
        final boolean expand = !mIsExpanded;
        mIsExpanded = expand;
        mPanelHandle.setPanelButtonType(expand ? PANEL_BUTTON_TYPE.HANDLE_CLOSE : PANEL_BUTTON_TYPE.HANDLE_OPEN);

        // The animator starts from the current translation; the collapsed offset is measured now,
        // from the layout at the time of the click.
        mPanelAnimator = ObjectAnimator.ofFloat(this, isSidePanel() ? View.TRANSLATION_X : View.TRANSLATION_Y,
                expand ? 0 : getCollapsedOffset());
        mPanelAnimator.setDuration(PANEL_ANIMATION_DURATION_MS);
        mPanelAnimator.setInterpolator(new DecelerateInterpolator());
        mPanelAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Expand content is shown at the start so it is visible while sliding in; collapse
                // content is cleared only at the end, so it stays in view while sliding out.
                if (expand) {
                    onExpandPanelAnimationStarted();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!expand) {
                    onCollapsePanelAnimationEnded();
                }
            }
        });
        mPanelAnimator.start();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Keeps a collapsed panel out of view after every layout, e.g. when its content changes.
        if (!mIsExpanded && (mPanelAnimator == null || !mPanelAnimator.isRunning())) {
            if (isSidePanel()) {
                setTranslationX(getCollapsedOffset());
            } else {
                setTranslationY(getCollapsedOffset());
            }
        }
    }
}
