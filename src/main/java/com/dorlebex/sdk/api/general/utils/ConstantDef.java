package com.dorlebex.sdk.api.general.utils;

/**
 * Constants shared by the SDK's packages.
 */
public class ConstantDef {

    /**
     * Sent as "ExtensionType" in the device params: this build is the native Android SDK.
     */
    public static final String SDK_EXTENSION_TYPE = "Android";
}
