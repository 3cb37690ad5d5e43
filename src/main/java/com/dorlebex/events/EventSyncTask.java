/*
 * Sends stored events to the server on a background thread, one bulk at a time. Each pass asks the
 * EventManager singleton whether the table has rows, takes a bulk with collectBulk and sends its
 * JSON text synchronously. A failed send stores the bulk again through saveBulkPayload.
 */
package com.dorlebex.events;

import android.content.Context;
import android.os.AsyncTask;

import com.dorlebex.sdk.api.general.utils.SDKLogger;
import com.dorlebex.sdk.api.server_connect.ResultData;
import com.dorlebex.sdk.api.server_connect.SdkAPIManager;

public class EventSyncTask extends AsyncTask<Void, Void, Void> {
    private static final String TAG = EventSyncTask.class.getSimpleName();

    private Context context;

    public EventSyncTask(Context context) {
        this.context = context;
    }


    @Override
    protected Void doInBackground(Void... voids) {

        SDKLogger.printWarningLog(" ----------------------  ********************* ----------------------");
        SDKLogger.printWarningLog(" -----------------    START EVENTS SYNCING THREAD ---------------------");
        SDKLogger.printWarningLog(" ----------------------  ******************** ----------------------");


        // At most three bulks are sent per run, so the run stops after three passes even when rows
        // remain or sends keep failing; the next scheduleSync starts another run.
        int bulkCount = 3;

        try {
            if (context != null) {
                while ((EventManager.getInstance(context)).hasPendingEvents(context) && (bulkCount > 0)) {
                    bulkCount--;
                    BulkEventPayload payload = (EventManager.getInstance(context)).collectBulk(context);
                    String bulkValue = payload.toString();

                    SDKLogger.printInfoLog("Log Events Sync info : bulk value:" + bulkValue);

                    if (bulkValue == null) {
                        SDKLogger.printErrorLog(TAG, "Log Events Sync Error : Couldn't create JSON representation of an Events BULK !");
                        return null;
                    }

                    ResultData resultData = SdkAPIManager.getSdkApiInstance(context).sendDorlebexEventsToServerNotAsync(bulkValue);
                    // A null result or an unsuccessful status puts the bulk back into the table for
                    // a later try. The loop goes on while bulks remain.
                    if (resultData == null || !resultData.getResponseStatus().getIsSuccessful()) {
                        (EventManager.getInstance(context)).saveBulkPayload(context, payload);
                        SDKLogger.printInfoLog(TAG, "Log Events Sync Info : Server response failed ! Trying again...");
                    }

                }
            }
        } catch (Exception e) {
            // Any exception ends the run and is only logged; this includes one from the database,
            // from the network call or from a null response status.
            SDKLogger.printErrorLog(TAG, "Log Events Sync Error : " + e.getMessage());
        }

        return null;
    }
}
