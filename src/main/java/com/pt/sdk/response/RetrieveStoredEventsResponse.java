/*
 * Wraps the SRE answer as a plain copy; no fields are parsed.
 */
package com.pt.sdk.response;

import com.pt.sdk.BaseResponse;

public class RetrieveStoredEventsResponse extends BaseResponse
{
	public RetrieveStoredEventsResponse(BaseResponse resp)
	{
		super(resp);
	}
}
