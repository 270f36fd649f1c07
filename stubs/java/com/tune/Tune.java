// Stand-in for Tune's Tune (tracking, not rebuilt): init makes the instance, which prints and keeps what it is given.
package com.tune;

import android.app.Activity;
import android.content.Context;

import sdk.Sdk;

/**
 * Each method only prints and records its call through Sdk.call, while the Tune SDK sends these
 * measurements to its servers.
 */
public class Tune
{
	static Tune s_Instance;

	public static Tune init(Context _Context, String _AdvertiserId, String _ConversionKey)
	{
		Sdk.call("Tune.init", _AdvertiserId, _ConversionKey);
		s_Instance = new Tune();
		return s_Instance;
	}

	public static Tune getInstance()
	{
		return s_Instance;
	}

	public void setDebugMode(boolean _Debug)
	{
		Sdk.call("Tune.setDebugMode", _Debug);
	}

	public void setReferralSources(Activity _Activity)
	{
		Sdk.call("Tune.setReferralSources", _Activity.getClass().getSimpleName());
	}

	public void setPackageName(String _PackageName)
	{
		Sdk.call("Tune.setPackageName", _PackageName);
	}

	public void measureSession()
	{
		Sdk.call("Tune.measureSession");
	}

	public void measureEvent(String _Event)
	{
		Sdk.call("Tune.measureEvent", _Event);
	}

	public void measureEvent(TuneEvent _Event)
	{
		Sdk.call("Tune.measureEvent", _Event);
	}
}
