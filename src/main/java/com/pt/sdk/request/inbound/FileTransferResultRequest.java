/*
 * Reads fus as an index into FUP_STATUS: 0 is FILE_OK and 1 is FILE_ERROR; any other number
 * throws.
 */
package com.pt.sdk.request.inbound;

import com.pt.sdk.BaseRequest;

public class FileTransferResultRequest extends BaseRequest
{
	public enum FUP_STATUS { FILE_OK, FILE_ERROR }

	public FileTransferResultRequest(BaseRequest req)
	{
		super(req);
	}

	public FUP_STATUS getUpdateStatus()
	{
		return FUP_STATUS.values()[Integer.parseInt(getValue(Key.fus))];
	}
}
