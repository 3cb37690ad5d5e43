/*
 * Holds only TAG, the simple class name, which feed configs are loaded by.
 */
package com.dorlebex.sdk.api;

/**
 * The public feed widget of the SDK. TAG is the key its stored config is kept under.
 */
public class FeedView {

    public static final String TAG = FeedView.class.getSimpleName();
}
