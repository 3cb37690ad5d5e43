package com.dorlebex.sdk.api.interfaces;

/**
 * Events of the feed dialog for the host app.
 */
public interface IOnFeedViewEventListener {

    /**
     * The user closed the feed, with the back key or the exit button.
     */
    void onDismissView();
}
