/*
 * Checks the link layer through FakeTracker: reassembly over BLE and USB, and the class each wire
 * type maps to. It also checks refusal of a device without the Uart service, the framer,
 * malformed-frame parsing, and that bad USB input is dropped without stopping later frames.
 */
package com.pt.sdk;

import static org.junit.Assert.*;

import com.pt.sdk.request.GetTrackerInfo;
import com.pt.sdk.request.inbound.TelemetryEventRequest;
import com.pt.sdk.response.GetTrackerInfoResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TrackerManagerTest
{
	/**
	 * A complete telemetry frame shared with other tests; its ev of 1 and od of 1200 are asserted.
	 */
	static final String RTE = "$RTE,ev=1,dt=2026-12-16 10:00:00,gl=45.5;-73.6,od=1200\r";
	final FakeTracker t = new FakeTracker();

	@Test
	public void bleLinkCarriesFramesBothWays() throws Exception
	{
		assertTrue(t.connectBle(true));
		// One frame split over two notifications must still arrive as a single event.
		t.send("$RTE,ev=1,dt=2026-12-16 10:00:00,");
		t.send("gl=45.5;-73.6,od=1200\r");
		TelemetryEventRequest ev = t.next();
		assertEquals(1200, ev.mTm.mOdometer);
		assertEquals("45.5;-73.6", ev.mTm.mGeoloc);
		t.send("$SIF,pn=PT30,sn=S1,fw=2.0.0\r");
		assertEquals("S1", t.<GetTrackerInfoResponse>next().mTi.mSerial);
		assertEquals("2.0.0", t.tm.getTrackerInfo().mFwVersion);
		t.tm.sendRequest(new GetTrackerInfo(), d -> t.got.add("sent"), null);
		assertEquals("$RIF\r", t.written(5));
		assertEquals("sent", t.next());
		t.tm.disconnect().enqueue();
		t.next();
		assertNull(t.tm.getTrackerInfo());
	}

	@Test
	public void everyFrameOfANotificationArrivesAsItsOwnClass() throws Exception
	{
		assertTrue(t.connectBle(true));
		// Eleven frames in one notification must arrive in order, each as its own class.
		t.send("$RSE,ev=2,dt=d,gl=1;2,od=3\r$RSD,spn=84\r$SDT\r$SCD\r$SSC\r$SRE\r$SCE\r$SGV\r$SSV\r$SVI\r$SSP\r");
		for (String c : ("StoredTelemetryEventRequest SPNEventRequest GetDiagTroubleCodesResponse ClearDiagTroubleCodesResponse "
				+ "GetStoredEventsCountResponse RetrieveStoredEventsResponse ClearStoredEventsResponse GetSystemVarResponse "
				+ "SetSystemVarResponse GetVehicleInfoResponse ConfigureSPNEventResponse").split(" "))
			assertEquals(c, t.next().getClass().getSimpleName());
	}

	@Test
	public void trackerWithoutTheUartServiceIsRefused() throws Exception
	{
		assertFalse(t.connectBle(false));
	}

	@Test
	public void framerKeepsPartialFramesAndDropsWhatPrecedesTheStart()
	{
		TrackerManager.Framer f = new TrackerManager.Framer();
		// The first call returns A. The stray \r yields nothing and $B waits, so the second call
		// returns null. Then ,k=2\r completes B.
		f.append("xx$A,k=1\r\r$B".getBytes());
		assertEquals("1", f.getFrame().mValues.get("k"));
		assertNull(f.getFrame());
		f.append(",k=2\r".getBytes());
		assertEquals("2", f.getFrame().mValues.get("k"));
	}

	@Test
	public void malformedFramesAreRefused()
	{
		// Each fails the regex: a key without '=', no '$', an empty type, and an empty key.
		for (String s : new String[] {"$RTE,ev\r", "RTE\r", "$\r", "$RTE,=1\r"})
			assertThrows(IllegalArgumentException.class, () -> new ControlFrame(new StringBuffer(s)));
	}

	@Test
	public void usbLinkCarriesFramesBothWays() throws Exception
	{
		t.connectUsb();
		t.send(RTE);
		assertEquals(1, t.<TelemetryEventRequest>next().mTm.mEvent);
		// Over USB, the address reported is the device name.
		assertEquals("/dev/bus/usb/001/002", t.addr);
		t.send("$SIF,pn=PT30,sn=S1,fw=2.0.0\r");
		assertEquals("S1", t.<GetTrackerInfoResponse>next().mTi.mSerial);
		assertEquals("PT30", t.tm.getTrackerInfo().mProduct);
		t.tm.sendResponse(new BaseResponse(BaseResponse.Type.GET_DTC), d -> t.got.add("sent"), null);
		assertEquals("$SDT\r", t.written(5));
		assertEquals("sent", t.next());
	}

	@Test
	public void consoleLinesAndGarbageFramesAreDroppedOnUsb() throws Exception
	{
		t.connectUsb();
		// Fed straight to onSerialData, this frame ending in \r\n must not reach a callback, and
		// neither must the malformed RTE; only the S2 answer does.
		t.tm.onSerialData("$SIF,pn=PT30,sn=console,fw=1\r\n".getBytes());
		t.send("$RTE,ev\r");
		t.send("$SIF,pn=PT30,sn=S2,fw=2.0.0\r");
		assertEquals("S2", t.<GetTrackerInfoResponse>next().mTi.mSerial);
		assertNull(t.next());
	}
}
