/*
 * Opens the USB device and claims the first interface that offers both a bulk IN and a bulk OUT
 * endpoint. A thread then reads IN and passes each chunk to the BleuManager. Writes are
 * synchronous bulk transfers on OUT that answer through the write callbacks. close() clears
 * mConnection before closing, which ends the read loop and silences the error that follows.
 */
package com.pt.sdk;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.UsbRequest;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

import no.nordicsemi.android.ble.callback.FailCallback;

/** The tracker's USB serial line: the bulk endpoints of its interface, read on a thread of its own. */
public class SerialSocket implements Runnable
{
	private final BleuManager mListener;
	volatile UsbDeviceConnection mConnection;
	private UsbInterface mInterface;
	private UsbEndpoint mIn, mOut;
	private final UsbRequest mRequest = new UsbRequest();

	SerialSocket(Context context, UsbDevice device, BleuManager listener) throws IOException
	{
		mListener = listener;
		mConnection = ((UsbManager) context.getSystemService(Context.USB_SERVICE)).openDevice(device);
		if (mConnection == null)
			throw new IOException("Cannot open " + device.getDeviceName());
		for (int i = 0; i < device.getInterfaceCount() && mInterface == null; i++) {
			UsbInterface ui = device.getInterface(i);
			// Reset for each interface so that endpoints from a rejected interface are not kept.
			mIn = mOut = null;
			for (int j = 0; j < ui.getEndpointCount(); j++) {
				UsbEndpoint ep = ui.getEndpoint(j);
				if (ep.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK)
					continue;
				if (ep.getDirection() == UsbConstants.USB_DIR_IN)
					mIn = ep;
				else
					mOut = ep;
			}
			// Force true lets the claim detach a kernel driver that holds the interface.
			if (mIn != null && mOut != null && mConnection.claimInterface(ui, true))
				mInterface = ui;
		}
		if (mInterface == null) {
			close();
			throw new IOException("No bulk interface on " + device.getDeviceName());
		}
		mRequest.initialize(mConnection, mIn);
		// Started last, once every field the loop reads is set.
		new Thread(this, "SerialSocket").start();
	}

	@Override
	public void run()
	{
		ByteBuffer buffer = ByteBuffer.allocate(mIn.getMaxPacketSize());
		try {
			while (mConnection != null) {
				buffer.clear();
				// requestWait blocks until a queued request completes and returns it; a completed
				// read leaves the buffer's position at the byte count.
				if (!mRequest.queue(buffer) || mConnection.requestWait() != mRequest)
					throw new IOException("USB read failed");
				if (buffer.position() > 0)
					mListener.onSerialData(Arrays.copyOf(buffer.array(), buffer.position()));
			}
		}
		catch (Exception e) {
			if (mConnection != null)
				mListener.onSerialIoError(e);
		}
		mRequest.close();
	}

	public void write(ControlFrame frame, WriteSuccessCallback scb, WriteFailCallback fcb)
	{
		write(frame.toBytes(), scb, fcb);
	}

	public void write(byte[] data, WriteSuccessCallback scb, WriteFailCallback fcb)
	{
		UsbDeviceConnection c = mConnection;
		// The local copy keeps a concurrent close() from nulling the field between check and use.
		// A negative count means the transfer failed or hit the 5000 ms timeout.
		if (c == null || c.bulkTransfer(mOut, data, data.length, 5000) < 0) {
			if (fcb != null)
				fcb.onRequestFailed(null, FailCallback.REASON_REQUEST_FAILED);
		}
		else if (scb != null)
			scb.onRequestCompleted(null);
	}

	public void close()
	{
		UsbDeviceConnection c = mConnection;
		mConnection = null;
		if (c != null) {
			if (mInterface != null)
				c.releaseInterface(mInterface);
			c.close();
		}
	}
}
