/*
 * Frames of the R family. Type maps each request kind to its three-letter wire type, and Key names
 * the value keys that readers of these frames look up.
 */
package com.pt.sdk;

/** A frame whose type starts with R. */
public class BaseRequest extends ControlFrame
{
	public enum Type
	{
		EVENT("RTE"), STORED_EVENTS("RSE"), SPN_DATA_EVENT("RSD"), FT_END("RFE"), GET_TRACKER_INFO("RIF"),
		FT_START("RFS"), GET_DTC("RDT"), CLEAR_DTC("RCD"), GET_STORED_EVENTS_COUNT("RSC"),
		RETRIEVE_STORED_EVENTS("RRE"), CLEAR_STORED_EVENTS("RCE"), GET_SYS_VAR("RGV"), SET_SYS_VAR("RSV"),
		GET_VEH_INFO("RVI"), SET_SPN("RSP");

		private final String mValue;

		Type(String value) { mValue = value; }

		public String value() { return mValue; }
	}

	public enum Key { fus, ev, dt, gl, od, fn, ft, fs }

	public BaseRequest(ControlFrame frame)
	{
		super(frame);
	}

	/**
	 * Starts a frame of that type with no values.
	 */
	public BaseRequest(Type type)
	{
		super(type.value());
	}
}
