package com.pt.sdk;

/** The SDK's settings: the API key and the web service's URL. */
public class Sdk
{
	private static final Sdk sInstance = new Sdk();
	private String mApiKey, mWsUrl;

	public static Sdk getInstance() { return sInstance; }

	public void init(String apiKey, String wsUrl)
	{
		mApiKey = apiKey;
		mWsUrl = wsUrl;
	}

	public String getApiKey() { return mApiKey; }

	public String getWsUrl() { return mWsUrl; }
}
