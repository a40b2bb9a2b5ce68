package com.pt.sdk;

import com.pt.ws.TrackerInfo;

/** What the app implements to receive the tracker's frames. */
public interface TrackerManagerCallbacks
{
	void onRequest(String addr, BaseRequest request);
	void onResponse(String addr, BaseResponse response);
	void onFwUpdated(String addr, TrackerInfo trackerInfo);
}
