/*
 * Builds the whole bar once in the constructor from the widget's stored properties JSON. An inner
 * RelativeLayout holds an optional stretched background image over a colour, a centred one-line
 * title, the exit or back button on the right and the lock icon on the left, and is pinned to the
 * top of this layout. Each part reads its colour, text or asset name from a property key and has a
 * built-in default. Exit clicks go to a listener set later; lock clicks open ParentalLockDialog
 * and redraw the icon. The lock icon stays hidden until showParentalLockIcon(true).
 */
package com.dorlebex.sdk.api.ui_views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlebex.sdk.api.dialogs.ParentalLockDialog;
import com.dorlebex.sdk.api.general.utils.AssetUtil;
import com.dorlebex.sdk.api.general.utils.SharedPreferencesUtils;
import com.dorlebex.sdk.api.general.utils.Utils;
import com.dorlebex.sdk.api.picasso_related.PicassoOk;
import com.dorlebex.sdk.api.ui_views.feed_view.FeedViewDialog;

import java.io.File;

import org.json.JSONObject;

/**
 * Title bar drawn over the top of the feed: a band of BACKGROUND_RATIO of the longer screen side,
 * the same as the list's top padding, with the parental-lock icon on the left, the title in the
 * middle and the exit button on the right. The view itself fills its parent and handles no touch,
 * so the list under it stays usable.
 */
public class DorlebexTopBar extends RelativeLayout {

    private JSONObject mPropertiesObject;
    private DorlebexTopBarListener mDorlebexTopBarListener;
    private ImageView mParentalLockIcon;

    /**
     * @param isShowBackButton true shows the "backButton" image in place of the exit image
     * @param widgetType       the widget the bar belongs to
     * @param propertiesObject the widget's stored properties; may be null
     */
    public DorlebexTopBar(Context context, boolean isShowBackButton, String widgetType, JSONObject propertiesObject) {
        super(context);
        // Replacing null with an empty object lets every optString below fall back to its default
        // instead of failing.
        mPropertiesObject = propertiesObject != null ? propertiesObject : new JSONObject();
        initView(isShowBackButton);
    }

    private File getAssetFile(String key) {
        // Takes the file name stored under key and resolves it through AssetUtil; callers still
        // check that the file exists before loading it.
        return AssetUtil.getAssetFile(getContext(), mPropertiesObject.optString(key, ""));
    }

    private void initView(boolean isShowBackButton) {
        Point screenSize = Utils.getScreenSize(getContext());
        int barHeight = (int) (Math.max(screenSize.x, screenSize.y) * DorlebexBottomBar.BACKGROUND_RATIO);
        // The buttons take 80% of the bar height and the rest is split above and below; a 100 px
        // bar gives 80 px buttons with a 10 px margin, and the same margin separates them from the
        // side edges.
        int buttonSize = (int) (barHeight * 0.8f);
        int margin = (barHeight - buttonSize) / 2;

        RelativeLayout bar = new RelativeLayout(getContext());
        // The colour is set even when a background image follows, so it shows while the image
        // loads or when the load fails.
        bar.setBackgroundColor(Color.parseColor(mPropertiesObject.optString(FeedViewDialog.TOP_BAR_BACKGROUND_COLOR, "#04a0e1")));
        File backgroundFile = getAssetFile(FeedViewDialog.TOP_BAR_BACKGROUND);
        if (backgroundFile != null && backgroundFile.exists()) {
            ImageView background = new ImageView(getContext());
            background.setScaleType(ImageView.ScaleType.FIT_XY);
            PicassoOk.getPicasso(getContext()).load(backgroundFile).into(background);
            // Added first, so the title and buttons added after it draw on top of it.
            bar.addView(background, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }

        TextView title = new TextView(getContext());
        title.setText(mPropertiesObject.optString(FeedViewDialog.TOP_BAR_TITLE, ""));
        title.setTextColor(Color.parseColor(mPropertiesObject.optString(FeedViewDialog.TOP_BAR_TITLE_COLOR, "#ffffff")));
        title.setSingleLine(true);
        title.setGravity(Gravity.CENTER);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleParams.addRule(CENTER_IN_PARENT);
        bar.addView(title, titleParams);

        // With no stored file for the chosen key, ExitButton draws its white X instead.
        ExitButton exitButton = new ExitButton(getContext(), getAssetFile(isShowBackButton ? "backButton" : FeedViewDialog.EXIT_BUTTON));
        exitButton.setId(Utils.generateViewId());
        exitButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener may be set after construction or never; without one, the click is
                // ignored.
                if (mDorlebexTopBarListener != null) {
                    mDorlebexTopBarListener.onExitClicked(v);
                }
            }
        });
        LayoutParams exitParams = new LayoutParams(buttonSize, buttonSize);
        exitParams.addRule(ALIGN_PARENT_RIGHT);
        exitParams.addRule(CENTER_VERTICAL);
        exitParams.rightMargin = margin;
        bar.addView(exitButton, exitParams);

        mParentalLockIcon = new ImageView(getContext());
        mParentalLockIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mParentalLockIcon.setVisibility(GONE);
        mParentalLockIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // openIfPossible gets updateLockIcon as its Runnable, so when the dialog runs it,
                // the icon is redrawn from the stored lock state.
                ParentalLockDialog.openIfPossible(getContext(), new Runnable() {
                    @Override
                    public void run() {
                        updateLockIcon();
                    }
                });
            }
        });
        LayoutParams lockParams = new LayoutParams(buttonSize, buttonSize);
        lockParams.addRule(ALIGN_PARENT_LEFT);
        lockParams.addRule(CENTER_VERTICAL);
        lockParams.leftMargin = margin;
        bar.addView(mParentalLockIcon, lockParams);
        // Sets the first image now, before the bar is attached, so the icon is already right the
        // first time it is shown.
        updateLockIcon();

        LayoutParams barParams = new LayoutParams(LayoutParams.MATCH_PARENT, barHeight);
        barParams.addRule(ALIGN_PARENT_TOP);
        addView(bar, barParams);
    }

    /**
     * The lock is active while any value is stored under its key. Without an image file the icon
     * is a red square when active and a green one when not.
     */
    final void updateLockIcon() {
        boolean isActive = SharedPreferencesUtils.loadSharedPreferencesData(getContext(), ParentalLockDialog.PARENTAL_LOCK_ACTIVE_KEY) != null;
        // The asset key follows the state, so switching the lock also switches which stored image
        // is loaded.
        File lockFile = getAssetFile(isActive ? FeedViewDialog.LOCK_ACTIVE_BUTTON : FeedViewDialog.LOCK_NOT_ACTIVE_BUTTON);
        if (lockFile != null && lockFile.exists()) {
            PicassoOk.getPicasso(getContext()).load(lockFile).into(mParentalLockIcon);
        } else {
            mParentalLockIcon.setImageDrawable(new ColorDrawable(Color.parseColor(isActive ? "#e53935" : "#43a047")));
        }
    }

    public void setDorlebexTopBarListener(DorlebexTopBarListener listener) {
        mDorlebexTopBarListener = listener;
    }

    public void showParentalLockIcon(boolean show) {
        // The title is centred in the bar by its own rule, so hiding the icon with GONE does not
        // shift it.
        mParentalLockIcon.setVisibility(show ? VISIBLE : GONE);
    }

    public interface DorlebexTopBarListener {
        void onExitClicked(View v);
    }
}
