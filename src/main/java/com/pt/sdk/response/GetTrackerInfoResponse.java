/*
 * Wraps the SIF answer and copies pn, sn and fw into mTi; an absent key leaves null.
 */
package com.pt.sdk.response;

import com.pt.sdk.BaseResponse;
import com.pt.ws.TrackerInfo;

public class GetTrackerInfoResponse extends BaseResponse
{
	public TrackerInfo mTi = new TrackerInfo();

	public GetTrackerInfoResponse(BaseResponse resp)
	{
		super(resp);
		mTi.mProduct = getValue(Key.pn);
		mTi.mSerial = getValue(Key.sn);
		mTi.mFwVersion = getValue(Key.fw);
	}
}
