/*
 * Wraps the RSD request as a plain copy with no parsed fields.
 */
package com.pt.sdk.request.inbound;

import com.pt.sdk.BaseRequest;

public class SPNEventRequest extends BaseRequest
{
	public SPNEventRequest(BaseRequest req)
	{
		super(req);
	}
}
