/*
 * Turns a clicked content item into an Android VIEW intent, logs the click to EventManager once
 * the activity has started, and always schedules the caller's restore callback. Errors anywhere
 * are logged and never thrown, and the restore still runs, so a failed click does not leave the
 * caller's clicks disabled.
 */
package com.dorlebex.sdk.api.general;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.dorlebex.events.EventManager;
import com.dorlebex.sdk.api.general.enums.ContentType;
import com.dorlebex.sdk.api.general.utils.SDKLogger;
import com.dorlebex.sdk.api.structure.ContentItem;

/**
 * Opens a clicked content item according to its content type and logs the click.
 */
public class ContentExecutionHandler {
    private static final String TAG = ContentExecutionHandler.class.getSimpleName();

    /** How long the caller's clicks stay disabled after one is handled. */
    static final int RESTORE_CLICK_DELAY_MS = 1000;

    public interface IOnHandleClickListener {
        void onRestoreClick();
    }

    /**
     * A Play application (promoted or not) opens its store page; every other type opens its URL
     * in a VIEW intent; NONE or no type opens nothing and logs nothing. A promoted item logs a
     * sponsored click, any other a content click. listener.onRestoreClick is always called, on the
     * main thread RESTORE_CLICK_DELAY_MS later, since the caller takes no more clicks until then:
     * the rest of the gesture and quick repeated taps are dropped.
     *
     * @param isNewTask   start the item in a new task (the context may not be an Activity)
     * @param isAutomatic every caller passes false (a user's click); it takes no part here
     */
    public static void handleContentItemClick(Context context, ContentItem item, String widgetType, String styleId,
                                              int position, boolean isNewTask, boolean isAutomatic,
                                              final IOnHandleClickListener listener) {
        try {
            ContentType type = item != null ? item.getContentType() : null;
            if (type != null && type != ContentType.NONE) {
                Uri uri;
                if (type == ContentType.GOOGLE_PLAY_APPLICATION || type == ContentType.PROMOTED_PLAY_APPLICATION) {
                    // Play items take their target as the id of a market details URI; other types
                    // use the target as the whole URI.
                    uri = Uri.parse("market://details?id=" + item.getTarget());
                } else {
                    uri = Uri.parse(item.getTarget());
                }
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // Without the new-task flag, starting an activity from a non-Activity context
                // fails on Android.
                if (isNewTask) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                // If no app can handle the URI this throws. The catch logs it, and since logging
                // comes after this line, the click is not counted.
                context.startActivity(intent);

                // Promoted items log their advertiser id; other items log the type's enum name as
                // their content type.
                if (item.isPromoted()) {
                    EventManager.getInstance(context).logSponsoredClickEvent(context, widgetType, styleId,
                            item.getName(), item.getAdvertiserID(), item.getId(), position, false);
                } else {
                    EventManager.getInstance(context).logContentClick(context, widgetType, styleId,
                            type.name(), item.getName(), item.getId(), position, false);
                }
            }
        } catch (Exception e) {
            SDKLogger.printErrorLog(TAG, "Error when trying to open a content item: " + e.getMessage());
        } finally {
            if (listener != null) {
                // A main-looper Handler makes the callback run on the main thread, whatever thread
                // called this method.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listener.onRestoreClick();
                    }
                }, RESTORE_CLICK_DELAY_MS);
            }
        }
    }
}
