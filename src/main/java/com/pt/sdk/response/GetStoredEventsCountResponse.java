/*
 * Wraps the SSC answer as a plain copy; no fields are parsed.
 */
package com.pt.sdk.response;

import com.pt.sdk.BaseResponse;

public class GetStoredEventsCountResponse extends BaseResponse
{
	public GetStoredEventsCountResponse(BaseResponse resp)
	{
		super(resp);
	}
}
