/*
 * Wraps the SCE answer as a plain copy; no fields are parsed.
 */
package com.pt.sdk.response;

import com.pt.sdk.BaseResponse;

public class ClearStoredEventsResponse extends BaseResponse
{
	public ClearStoredEventsResponse(BaseResponse resp)
	{
		super(resp);
	}
}
