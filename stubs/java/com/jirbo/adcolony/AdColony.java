// Stand-in for AdColony's AdColony (ads, not rebuilt): configured once configure kept an app id.
package com.jirbo.adcolony;

import android.app.Activity;

import sdk.Sdk;

public class AdColony
{
	static String s_AppId;

	// What the ads mediation calls (the app never does).
	public static void configure(Activity _Activity, String _ClientOptions, String _AppId, String... _ZoneIds)
	{
		s_AppId = _AppId;
		Sdk.call("AdColony.configure", _AppId);
	}

	public static boolean isConfigured()
	{
		return s_AppId != null;
	}

	public static void pause()
	{
		Sdk.call("AdColony.pause");
	}

	public static void resume(Activity _Activity)
	{
		Sdk.call("AdColony.resume", _Activity.getClass().getSimpleName());
	}
}
