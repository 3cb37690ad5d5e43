/*
 * Collects one analytics event as integer code, sub-code and category fields plus a JSON object of
 * parameters. The constructor records the creation time and seeds the parameters with two
 * timestamp entries. Callers then add entries with the put methods. getParams returns the held
 * object itself, so puts made after it is fetched still show up in it.
 */
package com.dorlebex.events;

import com.dorlebex.sdk.api.general.utils.SDKLogger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

public class AnalyticsEvent {
	private final String tag = AnalyticsEvent.class.getName();

	private int code;
	private int subCode;
	private String category;

	private long timestamp;

	private JSONObject params = new JSONObject();
	public JSONObject getParams() {
		return params;
	}

	public AnalyticsEvent() {

		String pattern = "yy-MM-dd HH:mm:ss";
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern,
				Locale.getDefault());
		simpleDateFormat.setTimeZone(TimeZone.getDefault());

		// LogTimeUTC holds the epoch milliseconds as a decimal string, which does not depend on
		// time zone; LogTimeLocal is the current time formatted in the device's default zone with
		// a two-digit year.
		timestamp = System.currentTimeMillis();
		String timeInMillis = String.valueOf(timestamp);
		String date = simpleDateFormat.format(new Date(System
				.currentTimeMillis()));

		try {
			params.put("LogTimeUTC", timeInMillis);
			params.put("LogTimeLocal", date);
		} catch (Exception e) {
			SDKLogger.printErrorLog(tag,
					"Error when trying to add parameters to JsonObject: "
							+ e.getMessage());
		}
	}

	public void setCode(int code) {
		this.code = code;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	/**
	 * Put int value into JsonObject.
	 */
	public void putInt(String key, int value) {
		try {
			params.put(key, value);
		} catch (Exception e) {
			SDKLogger.printErrorLog(tag,
					"Error when trying to add parameter to JsonObject: "
							+ e.getMessage());
		}
	}

	/**
	 * Put Long value into JsonObject.
	 */
	public void putLong(String key, long value) {
		try {
			params.put(key, value);
		} catch (Exception e) {
			SDKLogger.printErrorLog(tag,
					"Error when trying to add parameter to JsonObject: "
							+ e.getMessage());
		}
	}

	public void putString(String key, String value) {

		// Null values are skipped, which leaves any earlier value for the key in place, whereas
		// putInt and putLong always attempt the put.
		if (value != null)
			try {
				params.put(key, value);
			} catch (Exception e) {
				SDKLogger.printErrorLog(tag,
						"Error when trying to add parameter to JsonObject: "
								+ e.getMessage());
			}
	}

	/**
	 * Replaces the whole parameter object, so the two timestamp entries the constructor added are
	 * lost unless the new object carries them.
	 */
	public void setParams(JSONObject params) {
		this.params = params;
	}

	public String getCategory() {
		return category;
	}

	public void setSubCode(int subCode) {
		this.subCode = subCode;
	}

	public int getCode() {
		return code;
	}

	public int getSubCode() {
		return subCode;
	}

	public long getTimestamp() {
		return timestamp;
	}

}
