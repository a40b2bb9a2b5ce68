/*
 * Wraps the SCD answer as a plain copy; no fields are parsed.
 */
package com.pt.sdk.response;

import com.pt.sdk.BaseResponse;

public class ClearDiagTroubleCodesResponse extends BaseResponse
{
	public ClearDiagTroubleCodesResponse(BaseResponse resp)
	{
		super(resp);
	}
}
