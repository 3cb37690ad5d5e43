/*
 * Sends a tag and message to a shared GmsLogger named "GmsDrive" through its d method.
 */
package com.google.android.gms.drive.a;

import com.google.android.gms.common.internal.GmsLogger;

public final class b_2 {
    private static final GmsLogger logger = new GmsLogger("GmsDrive");

    public static void a(String tag, String message) {
        logger.d(tag, message);
    }
}
