/*
 * Stand-in for Play services' advertising-id service under Robolectric: install(app) makes the
 * service's bind intent connect to this binder, which answers the id request (transaction 1 of
 * IAdvertisingIdService) with one random id for this device.
 */
package host;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

import org.robolectric.Shadows;

import java.util.UUID;

public final class AdvertisingIdServiceStub extends Binder {

	private static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
	private static final int TRANSACTION_GET_ID = 1;

	private final String id = UUID.randomUUID().toString();

	public static AdvertisingIdServiceStub install(Application app) {
		AdvertisingIdServiceStub service = new AdvertisingIdServiceStub();
		Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START").setPackage("com.google.android.gms");
		Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName("com.google.android.gms", "com.google.android.gms.ads.identifier.service.AdvertisingIdService"), service);
		return service;
	}

	public String getId() {
		return id;
	}

	@Override
	protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		if (code != TRANSACTION_GET_ID) {
			return super.onTransact(code, data, reply, flags);
		}
		data.enforceInterface(DESCRIPTOR);
		reply.writeNoException();
		reply.writeString(id);
		return true;
	}
}
