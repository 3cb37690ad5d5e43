/*
 * Four no-argument callbacks, all of which an implementer must provide; the two load callbacks are
 * separate from the show and hide pair.
 */
package com.dorlebex.sdk.api.ui_views.dorlebex_banner;

/**
 * Callbacks of a banner: its content loaded or failed, and the banner shown or hidden.
 */
public interface DorlebexBannerListener {

    void onBannerContentLoaded();

    void onBannerContentLoadFailed();

    void onBannerShow();

    void onBannerHide();
}
