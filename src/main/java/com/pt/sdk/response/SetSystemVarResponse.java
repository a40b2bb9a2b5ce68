/*
 * Wraps the SSV answer as a plain copy; no fields are parsed.
 */
package com.pt.sdk.response;

import com.pt.sdk.BaseResponse;

public class SetSystemVarResponse extends BaseResponse
{
	public SetSystemVarResponse(BaseResponse resp)
	{
		super(resp);
	}
}
