/*
 * Starts the event sync from a post on the main looper. run creates and executes a new
 * EventSyncTask only when the manager has none, or its last one was cancelled or finished, so at
 * most one sync started this way runs at a time.
 */
package com.dorlebex.events;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

final class EventSyncRunnable implements Runnable
{
    EventSyncRunnable(EventManager eventManager, Context context) {
        
        this.eventManager = eventManager;
        this.context = context;
    }
    
    @Override
    public final void run() {

        if (eventManager.syncTask == null || eventManager.syncTask.isCancelled() ||
            eventManager.syncTask.getStatus() == AsyncTask.Status.FINISHED) 
        {
            eventManager.syncTask = new EventSyncTask(context);
            if (Build.VERSION.SDK_INT  < Build.VERSION_CODES.HONEYCOMB) {
                eventManager.syncTask.execute();
            } else {
                eventManager.syncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    };

    private EventManager eventManager;
    private Context      context;
}
