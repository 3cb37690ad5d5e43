/*
 * LEFT and RIGHT slide along x; TOP and BOTTOM along y.
 */
package com.dorlebex.sdk.api.ui_views.panel_view;

/**
 * The side of the screen a panel slides out from.
 */
public enum PANEL_TYPE {
    LEFT, TOP, RIGHT, BOTTOM
}
