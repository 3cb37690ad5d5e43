/*
 * Hands out Picasso.with(context), the library's shared default instance, so every caller uses one
 * memory cache and one request queue.
 */
package com.dorlebex.sdk.api.picasso_related;

import android.content.Context;

import com.squareup.picasso.Picasso;

/**
 * The app's one Picasso instance.
 */
public class PicassoOk {

    public static Picasso getPicasso(Context context) {
        return Picasso.with(context);
    }
}
