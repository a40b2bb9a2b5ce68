/*
 * A request of type RIF with no values, written as $RIF\r.
 */
package com.pt.sdk.request;

import com.pt.sdk.BaseRequest;

public class GetTrackerInfo extends BaseRequest
{
	public GetTrackerInfo()
	{
		super(Type.GET_TRACKER_INFO);
	}
}
