/*
 * Binds to the advertising-id service and waits on a one-slot queue for the binder that the
 * connection callback delivers. It then sends one raw binder transaction and reads the id from the
 * reply. Both parcels are recycled and the service is unbound on every path after a successful
 * bind. Any failure reaches the caller as an exception.
 */
package com.dorlebex.sdk.api.general.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Reads the advertising id from Play services' advertising-id service without the Play services
 * library: it binds to the service and asks it over its binder interface. It blocks, so it must
 * run off the main thread.
 */
public class CustomAdvertisingIdClient {

    static final String SERVICE_ACTION = "com.google.android.gms.ads.identifier.service.START";
    static final String SERVICE_PACKAGE = "com.google.android.gms";
    static final String SERVICE_DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
    /**
     * The code of the first method of the service's binder interface, the call whose reply carries
     * the id.
     */
    private static final int TRANSACTION_GET_ID = IBinder.FIRST_CALL_TRANSACTION;
    private static final long CONNECT_TIMEOUT_SECONDS = 10;

    public static final class AdInfo {
        private final String id;

        AdInfo(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }

    public static AdInfo getAdvertisingIdInfo(Context context) throws Exception {
        // Connection callbacks arrive on the main thread, so waiting for the binder there would
        // block the very callback that supplies it.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Cannot be called from the main thread");
        }

        // The queue holds one binder, and offer drops any later one instead of blocking the
        // callback.
        final LinkedBlockingQueue<IBinder> binders = new LinkedBlockingQueue<IBinder>(1);
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                binders.offer(service);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };

        Intent intent = new Intent(SERVICE_ACTION);
        intent.setPackage(SERVICE_PACKAGE);
        // bindService returns false when no service matches the intent or the binding is refused.
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            throw new IOException("Advertising id service not available");
        }

        try {
            // Waits up to 10 seconds, and poll returns null on timeout.
            IBinder binder = binders.poll(CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS);
            if (binder == null) {
                throw new IOException("Advertising id service did not connect");
            }
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                // The token must match the service's descriptor, or the service refuses the call.
                data.writeInterfaceToken(SERVICE_DESCRIPTOR);
                binder.transact(TRANSACTION_GET_ID, data, reply, 0);
                // Rethrows any exception the service wrote into the reply, before the id is read.
                reply.readException();
                return new AdInfo(reply.readString());
            } finally {
                reply.recycle();
                data.recycle();
            }
        } finally {
            context.unbindService(connection);
        }
    }
}
