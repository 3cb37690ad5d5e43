/*
 * Lists the three widget kinds, each carrying the fixed lower-case string that getStringValue
 * returns.
 */
package com.dorlebex.sdk.api.general.enums;

/**
 * The SDK's widget kinds. The string value names the widget in events, in content requests and as
 * the cookie widget id.
 */
public enum WidgetType {

    WIDGET_TYPE_BANNER("banner"),
    WIDGET_TYPE_FEED("feed"),
    WIDGET_TYPE_PANEL("panel");

    /**
     * Set once per constant and never changed.
     */
    private final String stringValue;

    WidgetType(String stringValue) {
        this.stringValue = stringValue;
    }

    public String getStringValue() {
        return stringValue;
    }
}
