/*
 * Wraps the SSP answer as a plain copy; no fields are parsed.
 */
package com.pt.sdk.response;

import com.pt.sdk.BaseResponse;

public class ConfigureSPNEventResponse extends BaseResponse
{
	public ConfigureSPNEventResponse(BaseResponse resp)
	{
		super(resp);
	}
}
