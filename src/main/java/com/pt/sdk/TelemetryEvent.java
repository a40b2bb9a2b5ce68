/*
 * Reads ev, gl, dt and od from a request frame. A missing or non-numeric ev or od makes the parse
 * calls throw NumberFormatException.
 */
package com.pt.sdk;

/** The values of a telemetry event frame. */
public class TelemetryEvent
{
	public int mEvent;
	public String mGeoloc, mDateTime;
	public long mOdometer;

	public TelemetryEvent(BaseRequest req)
	{
		mEvent = Integer.parseInt(req.getValue(BaseRequest.Key.ev));
		mGeoloc = req.getValue(BaseRequest.Key.gl);
		mDateTime = req.getValue(BaseRequest.Key.dt);
		mOdometer = Long.parseLong(req.getValue(BaseRequest.Key.od));
	}
}
