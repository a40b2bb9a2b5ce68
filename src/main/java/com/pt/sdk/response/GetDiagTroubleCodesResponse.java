/*
 * Wraps the SDT answer as a plain copy; no fields are parsed.
 */
package com.pt.sdk.response;

import com.pt.sdk.BaseResponse;

public class GetDiagTroubleCodesResponse extends BaseResponse
{
	public GetDiagTroubleCodesResponse(BaseResponse resp)
	{
		super(resp);
	}
}
