/*
 * Parses one text frame into a type and an ordered key-to-value map, and writes it back in the
 * same form, keys in insertion order. Subclasses either wrap a parsed frame or build one from a
 * type.
 */
package com.pt.sdk;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/** One frame of the wire: $TYPE,key=value,...\r */
public class ControlFrame
{
	public String mType;
	public final Map<String, String> mValues = new LinkedHashMap<>();

	public ControlFrame(StringBuffer sb)
	{
		String s = sb.toString().trim();
		// After trim drops the \r, a frame needs a '$' and a non-empty type, then ',key=value'
		// pairs whose keys are non-empty; a value may be empty but holds no comma.
		if (!s.matches("\\$[^,=]+(,[^,=]+=[^,]*)*"))
			throw new IllegalArgumentException("Malformed frame: " + s);
		String[] parts = s.substring(1).split(",");
		mType = parts[0];
		for (int i = 1; i < parts.length; i++) {
			int eq = parts[i].indexOf('=');
			mValues.put(parts[i].substring(0, eq), parts[i].substring(eq + 1));
		}
	}

	protected ControlFrame(String type)
	{
		mType = type;
	}

	protected ControlFrame(ControlFrame frame)
	{
		mType = frame.mType;
		mValues.putAll(frame.mValues);
	}

	public String getValue(Enum<?> key)
	{
		return mValues.get(key.name());
	}

	public byte[] toBytes()
	{
		StringBuilder sb = new StringBuilder("$").append(mType);
		for (Map.Entry<String, String> e : mValues.entrySet())
			sb.append(',').append(e.getKey()).append('=').append(e.getValue());
		return sb.append('\r').toString().getBytes(StandardCharsets.US_ASCII);
	}
}
