// Stand-in for Adjust's Adjust (tracking, not rebuilt): prints and keeps what it is given.
package com.adjust.sdk;

import sdk.Sdk;

public class Adjust
{
	public static void onCreate(AdjustConfig _Config)
	{
		Sdk.call("Adjust.onCreate", _Config.m_AppToken, _Config.m_Environment, _Config.m_LogLevel);
	}

	public static void onPause()
	{
		Sdk.call("Adjust.onPause");
	}

	public static void onResume()
	{
		Sdk.call("Adjust.onResume");
	}

	public static void trackEvent(AdjustEvent _Event)
	{
		Sdk.call("Adjust.trackEvent", _Event.m_Token, _Event.m_Revenue, _Event.m_Currency);
	}
}
