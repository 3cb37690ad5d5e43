/*
 * Names the three shared-preference scopes and maps each to a fixed int code in both directions:
 * WIDGET 0, SESSION 1, APP 2.
 */
package com.dorlebex.sdk.api.general.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * This class represents the shared preferences storage life span.
 */

public enum StorageLife {

    WIDGET,

    SESSION,

    APP;

    /**
     * The lookup Map.
     */
    private static final Map lookup = new HashMap();
    private static final Map reverseLookup = new HashMap();

    static {
        lookup.put(WIDGET, 0);
        lookup.put(SESSION, 1);
        lookup.put(APP, 2);

        reverseLookup.put(0, WIDGET);
        reverseLookup.put(1, SESSION);
        reverseLookup.put(2, APP);
    }

    /**
     * Any code outside 0 to 2 finds no entry and returns null.
     */
    public static StorageLife getTypeByValue(int type) {
        return (StorageLife) reverseLookup.get(type);
    }

    /**
     * A null type finds no entry, and unboxing that null throws NullPointerException.
     */
    public static int getValueFromType(StorageLife type) {
        return (Integer) lookup.get(type);
    }
}
