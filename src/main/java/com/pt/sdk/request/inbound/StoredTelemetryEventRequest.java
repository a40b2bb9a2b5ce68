/*
 * Handles its frame exactly as TelemetryEventRequest does, mTm included.
 */
package com.pt.sdk.request.inbound;

import com.pt.sdk.BaseRequest;

public class StoredTelemetryEventRequest extends TelemetryEventRequest
{
	public StoredTelemetryEventRequest(BaseRequest req)
	{
		super(req);
	}
}
