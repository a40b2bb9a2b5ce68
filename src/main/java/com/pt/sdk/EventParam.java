package com.pt.sdk;

/** Event codes of a telemetry event (key ev). */
public class EventParam
{
	public static final int EV_BLE_ON = 21;
}
