/*
 * Builds the SFE answer carrying sts; status 0 writes $SFE,sts=0\r.
 */
package com.pt.sdk.response.outbound;

import com.pt.sdk.BaseResponse;

public class CompleteFileTransfer extends BaseResponse
{
	public CompleteFileTransfer(int status)
	{
		super(Type.FT_END);
		mValues.put(Key.sts.name(), String.valueOf(status));
	}
}
