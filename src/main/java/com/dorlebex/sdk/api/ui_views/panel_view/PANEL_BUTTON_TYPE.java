/*
 * togglePanel swaps the handle between HANDLE_OPEN and HANDLE_CLOSE on each slide.
 */
package com.dorlebex.sdk.api.ui_views.panel_view;

/**
 * The kinds of PanelButton: the handle (open and close states), exit, about and parental lock.
 */
public enum PANEL_BUTTON_TYPE {
    HANDLE_OPEN, HANDLE_CLOSE, EXIT, ABOUT_DORLEBEX, PARENTAL_LOCK
}
