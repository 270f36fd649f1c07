// Stand-in for Flurry's FlurryAgent (analytics, not rebuilt): prints and keeps what it is given.
package com.flurry.android;

import android.content.Context;

import java.util.Map;

import sdk.Sdk;

public class FlurryAgent
{
	public static void setLogEnabled(boolean _Enabled)
	{
		Sdk.call("FlurryAgent.setLogEnabled", _Enabled);
	}

	public static void init(Context _Context, String _ApiKey)
	{
		Sdk.call("FlurryAgent.init", _ApiKey);
	}

	public static void onStartSession(Context _Context)
	{
		Sdk.call("FlurryAgent.onStartSession");
	}

	public static void onEndSession(Context _Context)
	{
		Sdk.call("FlurryAgent.onEndSession");
	}

	public static void logEvent(String _Event, boolean _Timed)
	{
		Sdk.call("FlurryAgent.logEvent", _Event, _Timed);
	}

	public static void logEvent(String _Event, Map<String, String> _Parameters, boolean _Timed)
	{
		Sdk.call("FlurryAgent.logEvent", _Event, _Parameters, _Timed);
	}

	public static void endTimedEvent(String _Event)
	{
		Sdk.call("FlurryAgent.endTimedEvent", _Event);
	}
}
