/*
 * Reads the lock icon list saved through ImageAssetsUtils, picks one icon at random as the answer,
 * and asks the user to tap it. The question is worded by the current lock state. A right tap
 * toggles the stored key, so the same dialog both locks and unlocks; any tap reports to the
 * listener and then dismisses. openIfPossible wraps this for callers: it checks that icons exist,
 * builds a half-size window, and wires the caller's Runnable to both listeners.
 */
package com.dorlebex.sdk.api.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlebex.sdk.api.general.assets_handling.ImageAssetsUtils;
import com.dorlebex.sdk.api.general.utils.ScreenUtils;
import com.dorlebex.sdk.api.general.utils.SharedPreferencesUtils;
import com.dorlebex.sdk.api.general.utils.Utils;
import com.dorlebex.sdk.api.structure.LockIconData;
import com.dorlebex.sdk.api.ui_views.parental_lock.LockIconsAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Random;

/**
 * The parental lock: it shows the downloaded lock icons and asks for one of them by name. The
 * right icon switches the lock, which is on while PARENTAL_LOCK_ACTIVE_KEY is stored.
 */
public class ParentalLockDialog extends Dialog implements LockIconsAdapter.LockIconAdapterListener {

    public static final String PARENTAL_LOCK_ACTIVE_KEY = "PARENTAL_LOCK_ACTIVE_KEY";

    /**
     * Grid columns: 10 icons lay out as rows of 4, 4 and 2.
     */
    private static final int ICONS_PER_ROW = 4;

    private final boolean mIsFullScreen;
    /**
     * May be null when the dialog is full screen, since onCreate then never reads it.
     */
    private final int[] mSizes;

    /**
     * Filled in onCreate in the configuration's order, and the same list is handed to the adapter.
     */
    private final ArrayList<LockIconData> mLockIcons = new ArrayList<LockIconData>();
    /**
     * Index of the answer icon. It stays -1 when there are no icons, which no list index equals,
     * so no tap can be right.
     */
    private int mRightIconPosition = -1;

    private ParentLockDialogListener mParentLockDialogListener;

    /**
     * @param sizes width and height of the dialog in pixels, used unless isFullScreen
     */
    public ParentalLockDialog(Context context, boolean isFullScreen, int[] sizes) {
        super(context);
        mIsFullScreen = isFullScreen;
        mSizes = sizes;
    }

    /**
     * The dialog can ask only when lock icons have been downloaded.
     */
    public static boolean getIsCanShowDialog(Context context) {
        JSONArray configuration = ImageAssetsUtils.loadParentalLockConfigurationFile(context);
        // A missing or empty configuration means there are no icons to ask with.
        return configuration != null && configuration.length() > 0;
    }

    /**
     * Opens a half-screen lock dialog when it can ask; onLockChanged runs after the answer and on
     * dismissal, since both may change the stored lock state.
     */
    public static void openIfPossible(Context context, final Runnable onLockChanged) {
        if (!getIsCanShowDialog(context)) {
            return;
        }
        // Each side is half of what ScreenUtils reports for its flag, truncated; the dialog opened
        // here is never full screen.
        int[] sizes = {(int) (ScreenUtils.getScreenSize(context, true) * 0.5f), (int) (ScreenUtils.getScreenSize(context, false) * 0.5f)};
        ParentalLockDialog parentalLockDialog = new ParentalLockDialog(context, false, sizes);
        // The dismiss listener also covers a back press or a tap outside, where no answer was
        // given.
        parentalLockDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                onLockChanged.run();
            }
        });
        parentalLockDialog.setParentLockDialogListener(new ParentLockDialogListener() {
            @Override
            public void onPasswordEntered(boolean isPasswordCorrect) {
                onLockChanged.run();
            }
        });
        parentalLockDialog.show();
    }

    private static boolean getIsLockActive(Context context) {
        // Only the key's presence counts; its stored value is never compared.
        return SharedPreferencesUtils.loadSharedPreferencesData(context, PARENTAL_LOCK_ACTIVE_KEY) != null;
    }

    public void setParentLockDialogListener(ParentLockDialogListener listener) {
        mParentLockDialogListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, which Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        JSONArray configuration = ImageAssetsUtils.loadParentalLockConfigurationFile(getContext());
        // A null configuration skips the loop and leaves the dialog without icons or a question.
        for (int i = 0; configuration != null && i < configuration.length(); i++) {
            JSONObject icon = configuration.optJSONObject(i);
            // LockIconName becomes the name shown in the question.
            mLockIcons.add(new LockIconData(icon.optString("LockIconName"), icon.optString("LockIconOnFS")));
        }

        LinearLayout container = new LinearLayout(getContext());
        container.setOrientation(LinearLayout.VERTICAL);
        container.setBackgroundColor(Color.WHITE);
        int padding = Utils.dpTOpx(getContext(), 8);
        container.setPadding(padding, padding, padding, padding);

        TextView questionTextView = new TextView(getContext());
        questionTextView.setGravity(Gravity.CENTER);
        questionTextView.setTextColor(Color.DKGRAY);
        if (!mLockIcons.isEmpty()) {
            // nextInt(size) gives 0 to size-1. With 6 icons the answer is one of positions 0 to 5,
            // chosen anew each time the dialog is created.
            mRightIconPosition = new Random().nextInt(mLockIcons.size());
            // Worded from the state stored now: an active lock asks the user to unlock, otherwise
            // to lock.
            questionTextView.setText((getIsLockActive(getContext()) ? "To unlock, tap the " : "To lock, tap the ")
                    + mLockIcons.get(mRightIconPosition).getName());
        }
        container.addView(questionTextView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        LockIconsAdapter adapter = new LockIconsAdapter();
        adapter.setLockIconAdapterListener(this);
        RecyclerView recyclerView = new RecyclerView(getContext());
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), ICONS_PER_ROW));
        recyclerView.setAdapter(adapter);
        // A height of 0 with weight 1 gives the grid all the height left under the question text.
        container.addView(recyclerView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        adapter.setContent(mLockIcons);

        setContentView(container);
        if (mIsFullScreen) {
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            getWindow().setLayout(mSizes[0], mSizes[1]);
        }
    }

    /**
     * The right icon switches the lock on or off. Either answer is reported and closes the dialog.
     */
    @Override
    public void onLockIconClick(int iconPosition) {
        // A wrong tap changes nothing stored but is still reported, as false.
        boolean isPasswordCorrect = iconPosition == mRightIconPosition;
        if (isPasswordCorrect) {
            // Toggling reads the state at tap time: removing the key unlocks, saving it locks.
            if (getIsLockActive(getContext())) {
                SharedPreferencesUtils.removeSharedPreferencesData(getContext(), PARENTAL_LOCK_ACTIVE_KEY);
            } else {
                SharedPreferencesUtils.saveSharedPreferencesData(getContext(), PARENTAL_LOCK_ACTIVE_KEY, "true");
            }
        }
        if (mParentLockDialogListener != null) {
            mParentLockDialogListener.onPasswordEntered(isPasswordCorrect);
        }
        // The listener runs before dismiss(), so it sees the lock state already changed while the
        // dialog is still showing.
        dismiss();
    }

    public interface ParentLockDialogListener {
        void onPasswordEntered(boolean isPasswordCorrect);
    }
}
