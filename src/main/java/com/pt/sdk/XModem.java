/*
 * Turns bytes into two upper-case hex digits each, in order.
 */
package com.pt.sdk;

public class XModem
{
	public static String toHexString(byte[] data)
	{
		StringBuilder sb = new StringBuilder();
		for (byte b : data)
			sb.append(String.format("%02X", b));
		return sb.toString();
	}
}
