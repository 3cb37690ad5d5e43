/*
 * Builds the JSON body that sends a batch of events with one set of device parameters, and turns
 * the server's reply into a ResultData. toString produces the request text from the values given
 * to setDeviceParams and setEvents. The static parseResponse reads a reply without needing an
 * instance.
 */
package com.dorlebex.events;

import com.dorlebex.sdk.api.general.utils.SDKLogger;
import com.dorlebex.sdk.api.server_connect.ResponseStatus;
import com.dorlebex.sdk.api.server_connect.ResultData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BulkEventPayload {

	final private String tag = BulkEventPayload.class.getSimpleName();

	/**
	 * Json object that contains the device parameters.
	 */
	private JSONObject deviceParams;

	private ArrayList events;

	public BulkEventPayload() {

	}

	/**
	 * Parse server response JSON.
	 */
	public static ResultData parseResponse(String responseText) {

		ResultData data = new ResultData();

		// A null reply returns a ResultData with no status and no data set.
		if (responseText != null) {

			data.setResponseStatus(parseResponseStatus(responseText));

			// Data is true only when the reply's code is exactly the string "1000"; a missing
			// code, an errorMessage value or any other code gives false.
			if (data.getResponseStatus().getErrorCode() != null
					&& data.getResponseStatus().getErrorCode()
							.equals("1000")) {
				data.setData(true);
			} else {
				data.setData(false);
			}
		}
		return data;
	}

	/**
	 * Create a new {@link ResponseStatus} instance and set the data
	 */
	private static ResponseStatus parseResponseStatus(String responseText) {

		ResponseStatus status = new ResponseStatus();

		if (responseText != null) {
			try {
				// The reply must be a JSON array and only its first object is read; any parse
				// failure discards partial results by returning a fresh status.
				JSONArray jsonArray = new JSONArray(responseText);

				if (jsonArray.length() > 0) {
					JSONObject jObj = jsonArray.getJSONObject(0);

					if (jObj != null) {

						if (!jObj.isNull("success")) {
							status.setIsSuccessful(jObj
									.getBoolean("success"));
						}

						// messageCode wins over errorMessage when both are present, and either one
						// is stored as the error code.
						if (jObj.has("messageCode")
								&& !jObj.isNull("messageCode")) {
							status.setErrorCode(jObj
									.getString("messageCode"));

						} else if (jObj.has("errorMessage")
								&& !jObj
										.isNull("errorMessage")) {
							status.setErrorCode(jObj
									.getString("errorMessage"));

						}

					}
				}

			} catch (JSONException e) {
				SDKLogger.printErrorLog("Error parsing response status: "
						+ e.getMessage());
				status = new ResponseStatus();
			}
		}

		return status;
	}

	public ArrayList getEvents() {
		return events;
	}

	public void setEvents(ArrayList events) {
		this.events = events;
	}

	public void setDeviceParams(JSONObject deviceParams) {
		this.deviceParams = deviceParams;
	}

	@Override
	public String toString() {
		return buildJson();
	}

	private String buildJson() {

		String json = null;

		// Returns null, not an empty body, when the device parameters are unset or the event list
		// is null or empty.
		if (deviceParams != null && events != null && events.size() > 0) {
			try {
				JSONObject result = new JSONObject();
				result.put("DeviceParams", deviceParams);
				JSONArray jsonArray = new JSONArray();

				for (Object object : events) {
					// Every element must be an AnalyticsEvent; any other type throws here, and the
					// catch below then leaves the result null. Only each event's params are
					// written, giving
					// {"DeviceParams":{...},"Entries":[{"EventParams":{...}},...]}.
					AnalyticsEvent event = (AnalyticsEvent) object;
					JSONObject json_eventParams = new JSONObject();

					json_eventParams.put("EventParams",
							event.getParams());

					jsonArray.put(json_eventParams);
				}

				result.put("Entries", jsonArray);

				json = result.toString();
			} catch (Exception e) {
				SDKLogger
						.printErrorLog(tag,
								"Error when trying to create JSONObject from Bulk : "
										+ e.getMessage());
			}

		}

		return json;
	}
}
