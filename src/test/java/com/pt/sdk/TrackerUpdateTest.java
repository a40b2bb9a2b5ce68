/*
 * Runs firmware updates against a web service started as a separate Java process. It covers
 * pushing given content over USB, the update rules over BLE, and availability checks. It also
 * covers fetching the file from the service, and failures from missing tracker info, network or
 * API key.
 */
package com.pt.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;

import com.pt.sdk.response.GetTrackerInfoResponse;
import com.pt.ws.TrackerInfo;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;

@RunWith(RobolectricTestRunner.class)
public class TrackerUpdateTest
{
	static Path dir;
	static Process ws;
	static String url;
	final FakeTracker t = new FakeTracker();

	/** Starts the web service's stand-in on a free port, with one firmware: PT30 2.1.0. */
	@BeforeClass
	public static void startWebService() throws Exception
	{
		dir = Files.createTempDirectory("ws");
		Files.writeString(dir.resolve("PT30-2.1.0-1.bin"), "NEWFW");
		// Port 0 leaves the choice of port to the system; the child's first output line is read
		// below as that port.
		ws = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/WsStub.java", "0", dir.toString()).start();
		url = "http://127.0.0.1:" + new BufferedReader(new InputStreamReader(ws.getInputStream())).readLine();
	}

	@AfterClass
	public static void stopWebService()
	{
		ws.destroy();
	}

	void connect(boolean usb, String fw) throws Exception
	{
		if (usb)
			t.connectUsb();
		else
			assertTrue(t.connectBle(true));
		t.send(TrackerManagerTest.RTE);
		// Each next() takes the callback for the frame just sent, so later next() calls see only
		// what the test itself causes.
		t.next();
		t.send("$SIF,pn=PT30,sn=S1,fw=" + fw + "\r");
		t.next();
	}

	@Test
	public void updateFromContentOverUsb() throws Exception
	{
		connect(true, "2.0.0");
		assertEquals(0, t.tm.update(t.context, "fw.bin", 1L, "FIRMWARE".getBytes()));
		assertTrue(t.tm.isUpdating());
		// 25 bytes: $RFS, fn=fw.bin, ft=1, and fs=8 (the length of FIRMWARE), then \r.
		assertEquals("$RFS,fn=fw.bin,ft=1,fs=8\r", t.written(25));
		t.send("$SFS\r");
		assertEquals("FIRMWARE", t.written(8));
		t.send("$RFE,fus=0\r");
		assertEquals("$SFE,sts=0\r", t.written(11));
		assertFalse(t.updating());
		// ev=21 is EventParam.EV_BLE_ON. The SDK should then ask for tracker info and report the
		// new version through onFwUpdated before the info response.
		t.send(TrackerManagerTest.RTE.replace("ev=1", "ev=21"));
		t.next();
		assertEquals("$RIF\r", t.written(5));
		t.send("$SIF,pn=PT30,sn=S1,fw=2.1.0\r");
		assertEquals("2.1.0", t.<TrackerInfo>next().mFwVersion);
		assertTrue(t.next() instanceof GetTrackerInfoResponse);
		assertNull(t.next());
	}

	@Test
	public void updateRules() throws Exception
	{
		connect(false, "2.0.0");
		t.send("$RFE,fus=0\r");
		assertEquals("$SFE,sts=0\r", t.written(11));
		// An RFE with no update running is still answered with sts=0, but it counts as no update.
		assertFalse(t.tm.wasUpdatePerformed);
		assertEquals(0, t.tm.update(t.context, "fw.bin", 1L, "FIRMWARE".getBytes()));
		assertEquals(-1, t.tm.update(t.context, "fw.bin", 1L, "FIRMWARE".getBytes()));
		t.tm.cancelUpdate();
		assertFalse(t.tm.isUpdating());
		t.send("$SFS\r");
		// Over BLE, written returns the latest write, so after cancelUpdate the SFS must push
		// nothing and the RFS stays last.
		assertEquals("$RFS,fn=fw.bin,ft=1,fs=8\r", t.written(25));
		assertEquals(0, t.tm.update(t.context, "fw.bin", 1L, "FIRMWARE".getBytes()));
		t.send("$SFS\r");
		assertEquals("FIRMWARE", t.written(8));
		// fus=1 is FILE_ERROR: it is still answered with sts=0, the update ends, and
		// wasUpdatePerformed stays false.
		t.send("$RFE,fus=1\r");
		assertEquals("$SFE,sts=0\r", t.written(11));
		assertFalse(t.tm.isUpdating());
		assertFalse(t.tm.wasUpdatePerformed);
	}

	@Test
	public void isUpdateAvailableAsksTheWebService() throws Exception
	{
		Sdk.getInstance().init("key", url);
		t.connectUsb();
		t.send(TrackerManagerTest.RTE);
		t.next();
		assertFalse(t.tm.isUpdateAvailable(t.context));
		assertEquals("$RIF\r", t.written(5));
		t.send("$SIF,pn=PT30,sn=S1,fw=2.0.0\r");
		t.next();
		assertTrue(t.tm.isUpdateAvailable(t.context));
		t.send("$SIF,pn=PT30,sn=S1,fw=2.1.0\r");
		t.next();
		assertFalse(t.tm.isUpdateAvailable(t.context));
		File log = dir.resolve("telemetry.log").toFile();
		for (int i = 0; i < 100 && log.length() == 0; i++)
			Thread.sleep(20);
		// The telemetry body must reach the service log with addr set to the USB device name;
		// org.json escapes its slashes.
		assertTrue(Files.readString(log.toPath()).contains("\"addr\":\"\\/dev\\/bus\\/usb\\/001\\/002\""));
	}

	@Test
	public void updateFetchesTheFirmwareFromTheWebService() throws Exception
	{
		Sdk.getInstance().init("key", url);
		connect(false, "2.0.0");
		assertEquals(0, t.tm.update(t.context));
		// The fetched file's name, type 1 and size 5 (NEWFW) go into a 35-byte RFS.
		assertEquals("$RFS,fn=PT30-2.1.0-1.bin,ft=1,fs=5\r", t.written(35));
		t.send("$SFS\r");
		assertEquals("NEWFW", t.written(5));
	}

	@Test
	public void webServiceChecksAndErrors() throws Exception
	{
		Sdk.getInstance().init("key", url);
		assertThrows(IllegalStateException.class, () -> t.tm.isUpdateAvailable(t.context));
		connect(false, "2.1.0");
		assertEquals(0, t.tm.update(t.context));
		// The tracker already runs 2.1.0, so the lookup should find nothing and the update should
		// end by itself.
		assertFalse(t.updating());
		Sdk.getInstance().init("key", "http://127.0.0.1:1");
		assertFalse(t.tm.isUpdateAvailable(t.context));
		shadowOf((ConnectivityManager) t.context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		assertThrows(IllegalStateException.class, () -> t.tm.update(t.context));
		Sdk.getInstance().init(null, url);
		// The network is still off here, so a null API key must be reported ahead of the missing
		// network.
		assertThrows(IllegalArgumentException.class, () -> t.tm.isUpdateAvailable(t.context));
		assertThrows(IllegalArgumentException.class, () -> t.tm.update(t.context));
	}
}
