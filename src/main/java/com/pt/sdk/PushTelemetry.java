/*
 * Builds one JSON body at construction from a tracker's address, its last event values and its
 * identity, then posts it once when run. A failed post is only logged.
 */
package com.pt.sdk;

import com.pt.TLog;
import com.pt.ws.PtError;
import com.pt.ws.TrackerInfo;
import com.pt.ws.WsClient;

import org.json.JSONException;
import org.json.JSONObject;

/** Posts a tracker's last telemetry to the web service. */
public class PushTelemetry implements Runnable
{
	private final JSONObject mJson = new JSONObject();

	public PushTelemetry(String addr, String geoloc, String dateTime, long odometer, TrackerInfo ti)
	{
		try {
			mJson.put("addr", addr).put("geoloc", geoloc).put("datetime", dateTime).put("odometer", odometer)
					.put("product", ti.mProduct).put("serial", ti.mSerial).put("fw", ti.mFwVersion);
		}
		catch (JSONException e) {
			TLog.w(TrackerManager.TAG, "PT: " + e);
		}
	}

	@Override
	public void run()
	{
		PtError err = new PtError();
		// A non-null body makes WsClient POST it to /telemetry; null coming back means failure,
		// with err filled in.
		if (WsClient.call("/telemetry", mJson.toString(), err) == null)
			TLog.w(TrackerManager.TAG, "PT: Telemetry not pushed: " + err);
	}
}
