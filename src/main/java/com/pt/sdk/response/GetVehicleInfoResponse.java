/*
 * Wraps the SVI answer as a plain copy; no fields are parsed.
 */
package com.pt.sdk.response;

import com.pt.sdk.BaseResponse;

public class GetVehicleInfoResponse extends BaseResponse
{
	public GetVehicleInfoResponse(BaseResponse resp)
	{
		super(resp);
	}
}
