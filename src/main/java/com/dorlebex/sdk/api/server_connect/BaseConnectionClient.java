/*
 * Blocking HTTP helpers built on HttpURLConnection. open gives every connection the same connect
 * and read timeout, and copy streams bytes in 8 KB chunks. The two entry points use both helpers,
 * either to save a reply into a file or to return it as a string. downloadAndSaveFile writes into
 * a sibling ".part" file and renames it over dest only after the whole body arrived, so a broken
 * transfer never replaces the old file. request is package-private and is what SdkAPIManager
 * calls.
 */
package com.dorlebex.sdk.api.server_connect;

import com.dorlebex.sdk.api.general.utils.SDKLogger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP calls of the SDK. They block, so they run off the main thread.
 */
public class BaseConnectionClient {
    private static final String TAG = BaseConnectionClient.class.getSimpleName();

    /**
     * Applied to connecting and to each single read, so a server that goes silent fails the call
     * after 15 s instead of blocking the thread.
     */
    private static final int TIMEOUT_MS = 15000;

    /**
     * Downloads url into dest, replacing it. Returns false on any failure, and then leaves no
     * partial file behind.
     */
    public static boolean downloadAndSaveFile(String url, File dest) {
        if (url == null || dest == null) {
            return false;
        }
        // The body lands next to dest first; for dest "a.png" this is "a.png.part", which the
        // catch deletes again on any failure.
        File temp = new File(dest.getPath() + ".part");
        HttpURLConnection connection = null;
        try {
            connection = open(url);
            // Any status other than 200, for example 204 or 404, goes to the catch as an
            // IOException and is logged with its code.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(temp);
            try {
                copy(in, out);
            } finally {
                out.close();
                in.close();
            }
            // && binds tighter than ||, so an existing dest must be deleted first and then the
            // rename must succeed; either failure ends in the catch, which removes the temp file.
            if (dest.exists() && !dest.delete() || !temp.renameTo(dest)) {
                throw new IOException("Cannot write " + dest);
            }
            return true;
        } catch (Exception e) {
            SDKLogger.printErrorLog(TAG, "Error when trying to download " + url + ": " + e.getMessage());
            temp.delete();
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Sends a request and returns the reply body, also for an error status. body null makes a
     * GET, otherwise a POST of body as JSON.
     */
    static String request(String url, String body) throws IOException {
        HttpURLConnection connection = open(url);
        try {
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(body.getBytes("UTF-8"));
                } finally {
                    out.close();
                }
            }
            // Statuses below 400 read the normal stream, while 4xx and 5xx read the error stream
            // so the server's error body still reaches the caller; getErrorStream may give null,
            // and then null is returned instead of a body.
            InputStream in = connection.getResponseCode() < HttpURLConnection.HTTP_BAD_REQUEST ? connection.getInputStream() : connection.getErrorStream();
            if (in == null) {
                return null;
            }
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            try {
                copy(in, reply);
            } finally {
                in.close();
            }
            // The whole reply is held in memory and decoded as UTF-8 only after the stream has
            // ended.
            return reply.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        return connection;
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int count;
        // read returns -1 only at the end of the stream, and count may be smaller than the buffer,
        // so only that many bytes are written.
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
    }
}
