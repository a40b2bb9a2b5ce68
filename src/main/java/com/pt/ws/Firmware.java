package com.pt.ws;

/** A firmware file served by the web service. */
public class Firmware
{
	public String mName, mVersion;
	public Long mType;
	public byte[] mContent;
}
