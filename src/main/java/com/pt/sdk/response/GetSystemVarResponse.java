/*
 * Wraps the SGV answer as a plain copy; no fields are parsed.
 */
package com.pt.sdk.response;

import com.pt.sdk.BaseResponse;

public class GetSystemVarResponse extends BaseResponse
{
	public GetSystemVarResponse(BaseResponse resp)
	{
		super(resp);
	}
}
