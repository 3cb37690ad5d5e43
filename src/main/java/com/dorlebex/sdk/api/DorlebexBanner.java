/*
 * Holds only TAG, the simple class name, which banner configs are loaded by.
 */
package com.dorlebex.sdk.api;

/**
 * The public banner widget of the SDK. TAG is the key its stored config is kept under.
 */
public class DorlebexBanner {

    public static final String TAG = DorlebexBanner.class.getSimpleName();
}
