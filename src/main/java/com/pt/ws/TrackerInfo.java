package com.pt.ws;

/** Product, serial number and firmware version of a tracker. */
public class TrackerInfo
{
	public String mProduct, mSerial, mFwVersion;
}
