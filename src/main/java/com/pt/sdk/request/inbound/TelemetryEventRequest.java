/*
 * Copies a request frame and parses its event values into mTm at construction.
 */
package com.pt.sdk.request.inbound;

import com.pt.sdk.BaseRequest;
import com.pt.sdk.TelemetryEvent;

public class TelemetryEventRequest extends BaseRequest
{
	public TelemetryEvent mTm;

	public TelemetryEventRequest(BaseRequest req)
	{
		super(req);
		mTm = new TelemetryEvent(req);
	}
}
