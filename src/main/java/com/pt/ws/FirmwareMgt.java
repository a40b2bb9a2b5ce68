/*
 * Builds the lookup query from the tracker's product and version, GETs it, and turns the JSON
 * array into Firmware objects with Base64-decoded content. Null means failure, with err holding
 * the reason, including a missing JSON field.
 */
package com.pt.ws;

import android.net.Uri;
import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** Looks up the firmware newer than a tracker's, by the tracker's address. */
public class FirmwareMgt
{
	public static List<Firmware> get(String addr, TrackerInfo ti, PtError err)
	{
		return fetch("/firmware?addr=" + Uri.encode(addr) + "&", ti, err);
	}

	static List<Firmware> fetch(String path, TrackerInfo ti, PtError err)
	{
		try {
			// Callers end path with ? or &, so product and version append as query parameters,
			// each URL-encoded.
			String body = WsClient.call(path + "product=" + Uri.encode(ti.mProduct) + "&version=" + Uri.encode(ti.mFwVersion), null, err);
			if (body == null)
				return null;
			JSONArray a = new JSONArray(body);
			List<Firmware> lfw = new ArrayList<>();
			for (int i = 0; i < a.length(); i++) {
				JSONObject o = a.getJSONObject(i);
				Firmware fw = new Firmware();
				fw.mName = o.getString("name");
				fw.mType = o.getLong("type");
				fw.mVersion = o.getString("version");
				fw.mContent = Base64.decode(o.getString("data"), Base64.DEFAULT);
				lfw.add(fw);
			}
			return lfw;
		}
		catch (Exception e) {
			err.mMsg = e.toString();
			return null;
		}
	}
}
