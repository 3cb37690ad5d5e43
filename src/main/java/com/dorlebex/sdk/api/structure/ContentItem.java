/*
 * Builds an immutable item from the server's JSON object in one pass of the constructor. Every
 * field gets a default when it is absent, so later code reads plain getters without parsing.
 * Serializable, so it can be serialized along with ContentData.
 */
package com.dorlebex.sdk.api.structure;

import android.graphics.Color;

import com.dorlebex.sdk.api.general.enums.ContentType;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One content item as the server sends it. Its target is what opening it needs: the app's package
 * for a Play application, otherwise the URL.
 */
public class ContentItem implements Serializable {

    private final String id;
    private final String name;
    private final String advertiserID;
    private final String thumb;
    private final String secThumb;
    private final float mainThumbImageRatio;
    private final int paliteTextColor;
    private final int paliteBgColor;
    private final boolean promoted;
    private final boolean isAvoidAutoImpression;
    private final ContentType contentType;
    private final String target;

    /**
     * Reads the server's item object. A missing or unknown content type gives null, and a missing
     * or bad colour gives black text on white.
     */
    public ContentItem(JSONObject json) {
        // The fallbacks differ: id, advertiser, both thumbnails and target become null when
        // absent, while name falls back to an empty string so it can be shown without a null
        // check.
        id = json.optString("id", null);
        name = json.optString("name", "");
        advertiserID = json.optString("advertiserId", null);
        thumb = json.optString("thumb", null);
        secThumb = json.optString("secThumb", null);
        // Without "thumbRatio" the ratio is 1.0, a square thumbnail; a value optDouble cannot read
        // as a number also gives 1.0.
        mainThumbImageRatio = (float) json.optDouble("thumbRatio", 1.0);
        paliteTextColor = parseColor(json.optString("textColor"), Color.BLACK);
        paliteBgColor = parseColor(json.optString("bgColor"), Color.WHITE);
        promoted = json.optBoolean("promoted", false);
        isAvoidAutoImpression = json.optBoolean("avoidAutoImpression", false);
        // has guards the lookup, and a present value that is not an integer reads as -1; for -1 or
        // any unmapped number, the type is whatever ContentType.getTypeByValue returns.
        contentType = json.has("contentType") ? ContentType.getTypeByValue(json.optInt("contentType", -1)) : null;
        target = json.optString("target", null);
    }

    /**
     * Color.parseColor throws for text it cannot read, for example "blue-ish", and catching
     * Exception also covers a null string, so any bad input yields the given default.
     */
    private static int parseColor(String color, int defaultColor) {
        try {
            return Color.parseColor(color);
        } catch (Exception e) {
            return defaultColor;
        }
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAdvertiserID() {
        return advertiserID;
    }

    public String getThumb() {
        return thumb;
    }

    public String getSecThumb() {
        return secThumb;
    }

    /**
     * Height over width of the main thumbnail.
     */
    public float getMainThumbImageRatio() {
        // 1.0 when the server sent none; 0.5, for example, means half as tall as wide.
        return mainThumbImageRatio;
    }

    public int getPaliteTextColor() {
        return paliteTextColor;
    }

    public int getPaliteBgColor() {
        return paliteBgColor;
    }

    public boolean isPromoted() {
        return promoted;
    }

    public boolean getIsAvoidAutoImpression() {
        return isAvoidAutoImpression;
    }

    public ContentType getContentType() {
        return contentType;
    }

    public String getTarget() {
        return target;
    }
}
