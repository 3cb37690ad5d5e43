package com.dorlebex.sdk.api.general.enums;

import java.util.HashMap;
import java.util.Map;

/**
 * This is an enum class for the possible content types received from the server.
 */
public enum ContentType {

    NONE,
    /**
     * Launch a Youtube video in an exteral Youtube application.
     */
    YOUTUBE_VIDEO,
    /**
     * Launch a Google Play application.
     */
    GOOGLE_PLAY_APPLICATION,
    /**
     * Launch a Promoted Google Play application.
     */
    PROMOTED_PLAY_APPLICATION,
    /**
     * Launch a Web games url.
     */
    WEB_GAME_URL,
    /**
     * Launch a Website URL.
     */
    WEBSITE_URL,
    /**
     * Launch a streaming Video url.
     */
    STREAMING_VIDEO,
    /**
     * Launch a Vimeo Video.
     */
    VIMEO_VIDEO,
    /**
     * Launch a URL in an external browser.
     */
    EXTERNAL_BROWSER_URL,
    /**
     * Get html in feed campaign
     */
    HTML;

    /**
     * The lookup Map.
     */
    private static final Map lookup = new HashMap();
    private static final Map reverseLookup = new HashMap();

    static {
        // Server codes are not ordinals. 8 and 9 are unused, and HTML is 10. Both maps must hold
        // the same pairs, or a round trip through the two methods breaks.
        lookup.put(NONE, -1);
        lookup.put(YOUTUBE_VIDEO, 0);
        lookup.put(GOOGLE_PLAY_APPLICATION, 1);
        lookup.put(PROMOTED_PLAY_APPLICATION, 2);
        lookup.put(WEB_GAME_URL, 3);
        lookup.put(WEBSITE_URL, 4);
        lookup.put(STREAMING_VIDEO, 5);
        lookup.put(VIMEO_VIDEO, 6);
        lookup.put(EXTERNAL_BROWSER_URL, 7);
        lookup.put(HTML, 10);

        reverseLookup.put(-1, NONE);
        reverseLookup.put(0, YOUTUBE_VIDEO);
        reverseLookup.put(1, GOOGLE_PLAY_APPLICATION);
        reverseLookup.put(2, PROMOTED_PLAY_APPLICATION);
        reverseLookup.put(3, WEB_GAME_URL);
        reverseLookup.put(4, WEBSITE_URL);
        reverseLookup.put(5, STREAMING_VIDEO);
        reverseLookup.put(6, VIMEO_VIDEO);
        reverseLookup.put(7, EXTERNAL_BROWSER_URL);
        reverseLookup.put(10, HTML);

    }

    /**
     * Returns null for any code missing from reverseLookup, e.g. 8.
     */
    public static ContentType getTypeByValue(int type) {
        return (ContentType) reverseLookup.get(type);
    }

    /**
     * A null type makes lookup.get return null, and unboxing that throws NullPointerException.
     */
    public static int getValueFromType(ContentType type) {
        return (Integer) lookup.get(type);
    }
}
