/*
 * Plays the tracker for the tests. It builds a BLE device with a GATT service, or a USB device, in
 * Robolectric's shadows and connects a TrackerManager to it. It feeds text frames in as
 * notifications or USB input and reads back what the SDK wrote. Every callback lands in the got
 * queue, which next() drains while running the main looper. A non-null usb switches send and
 * written to USB.
 */
package com.pt.sdk;

import static android.bluetooth.BluetoothGattCharacteristic.*;
import static android.hardware.usb.UsbConstants.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.bluetooth.*;
import android.content.Context;
import android.hardware.usb.*;
import android.os.Parcelable;

import com.pt.ws.TrackerInfo;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

import java.io.InputStream;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Plays the tracker through Robolectric's Bluetooth LE or USB shadows, and keeps what reaches the app's callbacks. */
public class FakeTracker implements TrackerManagerCallbacks
{
	final Context context = RuntimeEnvironment.getApplication();
	final TrackerManager tm = new TrackerManager(context);
	/**
	 * Filled by the callbacks in arrival order; a test can also add its own markers, such as
	 * "sent" from a write callback.
	 */
	final LinkedBlockingQueue<Object> got = new LinkedBlockingQueue<>();
	volatile String addr;
	BluetoothGatt gatt;
	BluetoothGattCharacteristic tx;
	ShadowUsbDeviceConnection usb;

	FakeTracker()
	{
		tm.setTrackerManagerCallbacks(this);
	}

	public void onRequest(String addr, BaseRequest request) { this.addr = addr; got.add(request); }
	public void onResponse(String addr, BaseResponse response) { this.addr = addr; got.add(response); }
	public void onFwUpdated(String addr, TrackerInfo info) { got.add(info); }

	/** Connects over BLE to a tracker with the Uart service, or without it; true when the link is ready. */
	boolean connectBle(boolean withUart) throws Exception
	{
		BluetoothAdapter.getDefaultAdapter().enable();
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
		shadowOf(device).setName("PT30");
		// A random service UUID leaves the device without the Uart service, the case in which the
		// link should not become ready.
		BluetoothGattService service = new BluetoothGattService(withUart ? Uart.RX_SERVICE_UUID : UUID.randomUUID(), 0);
		service.addCharacteristic(new BluetoothGattCharacteristic(Uart.RX_CHAR_UUID, PROPERTY_WRITE, PERMISSION_WRITE));
		service.addCharacteristic(new BluetoothGattCharacteristic(Uart.RX_BIN_CHAR_UUID, PROPERTY_WRITE, PERMISSION_WRITE));
		tx = new BluetoothGattCharacteristic(Uart.TX_CHAR_UUID, PROPERTY_NOTIFY, PERMISSION_READ);
		tx.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), PERMISSION_WRITE));
		service.addCharacteristic(tx);
		tm.connect(device).enqueue();
		idleMainLooper();
		gatt = shadowOf(device).getBluetoothGatts().get(0);
		// The service is added before the connection is reported, so discovery after connecting
		// finds it.
		shadowOf(gatt).addDiscoverableService(service);
		shadowOf(gatt).notifyConnection(device.getAddress());
		// Waits up to about 400 ms, running the main looper, for the setup that follows discovery
		// to finish.
		for (int i = 0; i < 20 && !tm.isReady(); i++) {
			idleMainLooper();
			Thread.sleep(20);
		}
		return tm.isReady();
	}

	void connectUsb()
	{
		UsbInterface ui = new UsbInterface(0, 0, "serial", USB_CLASS_CDC_DATA, 0, 0);
		// 0x81 has the USB direction bit set, so SerialSocket takes it as mIn. Its packet size of
		// 1 makes every read deliver one byte, so frames always arrive split. 0x02 is the OUT
		// endpoint.
		ui.setEndpoints(new Parcelable[] {new UsbEndpoint(0x81, USB_ENDPOINT_XFER_BULK, 1, 0),
				new UsbEndpoint(0x02, USB_ENDPOINT_XFER_BULK, 64, 0)});
		UsbConfiguration conf = new UsbConfiguration(1, "serial", 0, 0);
		conf.setInterfaces(new Parcelable[] {ui});
		UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 1, 2, 0, 0, 0, "PT", "PT30", "1", new UsbConfiguration[] {conf},
				"S1", false, false, false, false, false).build(new IUsbSerialReader.Default());
		shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, true);
		tm.connectUsb(device);
		// Keeps the shadow of the socket's connection, used to inject incoming bytes and read
		// outgoing ones.
		usb = shadowOf(tm.mSerialSocket.mConnection);
	}

	/** The tracker sends text, in one notification over BLE. */
	void send(String text)
	{
		if (usb != null) {
			usb.writeIncomingData(text.getBytes());
			return;
		}
		tx.setValue(text.getBytes());
		// Calls the GATT callback directly, as a notification on TX would.
		shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, tx);
	}

	/** The next thing that reached the app's callbacks, or null. */
	@SuppressWarnings("unchecked")
	<T> T next() throws Exception
	{
		// Up to 50 polls of 20 ms, about one second. The main looper runs before each poll so that
		// callbacks posted there are delivered.
		for (int i = 0; i < 50; i++) {
			idleMainLooper();
			Object o = got.poll(20, TimeUnit.MILLISECONDS);
			if (o != null)
				return (T) o;
		}
		return null;
	}

	/** Whether an update still runs after a while. */
	boolean updating() throws Exception
	{
		for (int i = 0; i < 100 && tm.isUpdating(); i++)
			Thread.sleep(20);
		return tm.isUpdating();
	}

	/** The next length bytes the SDK wrote on USB; over BLE, the last write once it has that length. */
	String written(int length) throws Exception
	{
		byte[] b = new byte[length];
		InputStream in = usb == null ? null : usb.getOutgoingDataStream();
		// Over BLE, b becomes the newest write on each pass and the loop ends when its length
		// matches. Over USB, it reads only what is available and adds to n, so unread bytes stay
		// for the next call and writes must be consumed in order.
		for (int n = 0, i = 0; i < 100; i++) {
			idleMainLooper();
			if (in == null)
				b = shadowOf(gatt).getLatestWrittenBytes();
			else
				n += in.read(b, n, Math.min(in.available(), length - n));
			if (b != null && (in == null ? b.length : n) == length)
				break;
			Thread.sleep(20);
		}
		// On timeout this may be a different BLE write, or a USB array whose unfilled tail is zero
		// bytes.
		return b == null ? null : new String(b);
	}
}
