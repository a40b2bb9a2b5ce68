package com.pt.ws;

/** Why a web-service call failed: the HTTP status (0 when none came) and a message. */
public class PtError
{
	public int mCode;
	public String mMsg;

	@Override
	public String toString()
	{
		return mCode + ": " + mMsg;
	}
}
