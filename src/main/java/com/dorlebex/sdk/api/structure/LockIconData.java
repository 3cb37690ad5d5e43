/*
 * Immutable pair built once and read through two getters; both values are returned exactly as they
 * were given to the constructor, with no lookup of the file.
 */
package com.dorlebex.sdk.api.structure;

/**
 * One parental-lock icon, as the lock configuration file lists it: its name and its file name in
 * the app's files directory.
 */
public class LockIconData {

    private final String name;
    private final String iconURL;

    public LockIconData(String name, String iconURL) {
        this.name = name;
        this.iconURL = iconURL;
    }

    public String getName() {
        return name;
    }

    public String getIconURL() {
        return iconURL;
    }
}
