package com.pt.ws;

import com.pt.sdk.Sdk;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

/** Calls the web service at Sdk.getWsUrl() with the API key. */
public class WsClient
{
	/** GETs path, or POSTs body there when it isn't null. Returns the answer, or null with err set. */
	public static String call(String path, String body, PtError err)
	{
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(Sdk.getInstance().getWsUrl() + path).openConnection();
			c.setRequestProperty("X-Api-Key", Sdk.getInstance().getApiKey());
			if (body != null) {
				c.setDoOutput(true);
				c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
			}
			if (c.getResponseCode() != 200) {
				err.mCode = c.getResponseCode();
				err.mMsg = c.getResponseMessage();
				return null;
			}
			Scanner sc = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A");
			return sc.hasNext() ? sc.next() : "";
		}
		catch (Exception e) {
			err.mMsg = e.toString();
			return null;
		}
	}
}
