/*
 * Reads the advertising ID off the main thread and stores it in shared preferences under
 * "GOOGLE_ADVERTISING_ID_KEY", the same key DeviceUtils.getAdvertisingId reads;
 * DeviceUtils.requestAdvertisingId starts the task.
 */
package com.dorlebex.events;

import android.content.Context;
import android.os.AsyncTask;

import com.dorlebex.sdk.api.general.utils.CustomAdvertisingIdClient;
import com.dorlebex.sdk.api.general.utils.SDKLogger;
import com.dorlebex.sdk.api.general.utils.SharedPreferencesUtils;

/**
 * Asynchronously get the advertising ID
 * 
 */
final class AdvertisingIdTask extends AsyncTask<Void, Void, Void> {
	
	private Context context;
	
	AdvertisingIdTask(Context context) {
		this.context = context;
	}
	
	@Override
	protected Void doInBackground(Void... arg) {
		return loadAdvertisingId();
	}

	/**
	 * get google advertising id
	 */
	private Void loadAdvertisingId() {

		// Any failure, in the lookup or in the save, is logged and swallowed, so nothing is stored
		// and a later getAdvertisingId call will start another task.
		try {

			String id = CustomAdvertisingIdClient
					.getAdvertisingIdInfo(context).getId();

			// Save it to SharedPreferences.
			SharedPreferencesUtils.saveSharedPreferencesData(
					context,
					"GOOGLE_ADVERTISING_ID_KEY", id);

		} catch (Exception e) {
			SDKLogger.printErrorLog(DeviceUtils.TAG,
					"Error when trying to get google advertising ID: "
							+ e.getMessage());
		}

		return null;
	}
}
