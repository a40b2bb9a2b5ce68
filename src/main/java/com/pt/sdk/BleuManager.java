package com.pt.sdk;

import android.content.Context;
import android.hardware.usb.UsbDevice;

import androidx.annotation.NonNull;

import com.pt.TLog;

import java.io.IOException;

import no.nordicsemi.android.ble.BleManager;

/** Nordic's BleManager with a USB serial line beside it: in USB mode, frames go over mSerialSocket. */
public class BleuManager extends BleManager
{
	public boolean isModeUsb = false;
	public SerialSocket mSerialSocket;
	private UsbDevice mUsbDevice;

	public BleuManager(@NonNull final Context context)
	{
		super(context);
	}

	/** Opens the tracker on USB and reads it; false when it can't be opened. */
	public boolean connectUsb(UsbDevice device)
	{
		mUsbDevice = device;
		try {
			mSerialSocket = new SerialSocket(getContext(), device, this);
		}
		catch (IOException e) {
			TLog.e(TrackerManager.TAG, "BM: " + e.getMessage());
			return false;
		}
		isModeUsb = true;
		return true;
	}

	public UsbDevice getUsbDevice() { return mUsbDevice; }

	/** What the tracker sent on the USB line. */
	public void onSerialData(byte[] data)
	{
	}

	/** The USB line failed: it is closed and USB mode left. */
	public void onSerialIoError(Exception e)
	{
		if (mSerialSocket != null)
			mSerialSocket.close();
		isModeUsb = false;
	}
}
