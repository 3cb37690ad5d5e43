/*
 * Holds only TAG, the simple class name, which panel configs are loaded by.
 */
package com.dorlebex.sdk.api;

/**
 * The public panel widget of the SDK. TAG is the key its stored config is kept under.
 */
public class PanelView {

    public static final String TAG = PanelView.class.getSimpleName();
}
