// Stand-in for Singular's Singular (tracking, not rebuilt): prints and keeps what it is given.
package net.singular.sdk;

import android.content.Context;

import sdk.Sdk;

public class Singular
{
	public static void initialize(Context _Context, String _ApiKey, String _Secret, boolean _Debug)
	{
		Sdk.call("Singular.initialize", _ApiKey, _Secret, _Debug);
	}

	public static void onPause()
	{
		Sdk.call("Singular.onPause");
	}

	public static void onResume()
	{
		Sdk.call("Singular.onResume");
	}

	public static void trackRevenue(String _ProductId, int _Quantity, double _Revenue)
	{
		Sdk.call("Singular.trackRevenue", _ProductId, _Quantity, _Revenue);
	}
}
