/*
 * Drives a USB session end to end and prints the traffic instead of asserting: the tracker's event
 * and info frames, the requests the SDK writes, and a DTC answer.
 */
package com.pt.sdk;

import com.pt.sdk.request.GetTrackerInfo;
import com.pt.ws.TrackerInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Runs the SDK as an app would, with Robolectric as its host and a tracker played on USB. */
@RunWith(RobolectricTestRunner.class)
public class TrackerManagerExample
{
	@Test
	public void run() throws Exception
	{
		Sdk.getInstance().init("key", "http://127.0.0.1:8080");
		FakeTracker t = new FakeTracker();
		// Replacing FakeTracker's callbacks leaves its got queue empty, so the test sleeps instead
		// of calling next().
		t.tm.setTrackerManagerCallbacks(new TrackerManagerCallbacks() {
			public void onRequest(String addr, BaseRequest r) { System.out.println(addr + " sent " + r.mType + r.mValues); }
			public void onResponse(String addr, BaseResponse r) { System.out.println(addr + " answered " + r.mType + r.mValues); }
			public void onFwUpdated(String addr, TrackerInfo ti) { }
		});
		t.connectUsb();
		// Both frames go in one USB write, which exercises splitting them into separate callbacks.
		t.send(TrackerManagerTest.RTE + "$SIF,pn=PT30,sn=S1,fw=2.0.0\r");
		Thread.sleep(1000);
		t.tm.sendRequest(new GetTrackerInfo(), null, null);
		System.out.println("SDK wrote " + t.written(5));
		t.tm.sendRequest(new BaseRequest(BaseRequest.Type.GET_DTC), null, null);
		System.out.println("SDK wrote " + t.written(5));
		t.send("$SDT,dtc=P0420\r");
		Thread.sleep(1000);
	}
}
