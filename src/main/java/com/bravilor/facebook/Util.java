/*
 * Logging and URL helpers for the Facebook dialog code.
 */
package com.bravilor.facebook;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

public final class Util
{
	public static void logd(String _Tag, String _Message)
	{
		Log.d(_Tag, _Message);
	}

	// The parameters of a URL's query and fragment ("?a=1#b=2"), decoded
	static Bundle decodeUrl(String _Url)
	{
		Bundle l_Values = new Bundle();
		// A fragment becomes the query or joins it: "done#a=1" parses as "done?a=1", and
		// "done?a=1#b=2" as "done?a=1&b=2".
		Uri l_Uri = Uri.parse(_Url.replace('#', _Url.indexOf('?') < 0 ? '?' : '&'));
		for (String l_Key : l_Uri.getQueryParameterNames())
			l_Values.putString(l_Key, l_Uri.getQueryParameter(l_Key));
		return l_Values;
	}
}
