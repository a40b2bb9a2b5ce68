/*
 * Frames of the S family. Type pairs each answer kind with its wire type, Key names the answer
 * keys, and the frame constructor copies a parsed frame.
 */
package com.pt.sdk;

/** A frame whose type starts with S. */
public class BaseResponse extends ControlFrame
{
	public enum Type
	{
		SIF("SIF"), FT_START("SFS"), FT_END("SFE"), GET_DTC("SDT"), CLEAR_DTC("SCD"),
		GET_STORED_EVENTS_COUNT("SSC"), RETRIEVE_STORED_EVENTS("SRE"), CLEAR_STORED_EVENTS("SCE"),
		GET_SYS_VAR("SGV"), SET_SYS_VAR("SSV"), GET_VEH_INFO("SVI"), SET_SPN("SSP");

		private final String mValue;

		Type(String value) { mValue = value; }

		public String value() { return mValue; }
	}

	public enum Key { pn, sn, fw, sts }

	public BaseResponse(ControlFrame frame)
	{
		super(frame);
	}

	public BaseResponse(Type type)
	{
		super(type.value());
	}
}
