// Stand-in for the xpromo Pushwoosh SDK's PushManager (a push service, not rebuilt): prints and keeps what it is given.
package g5e.pushwoosh;

import android.content.Context;
import android.provider.Settings;

import java.util.Map;

import g5e.pushwoosh.internal.utils.RegistrationPrefs;
import sdk.Sdk;

public class PushManager
{
	public static PushManager getInstance(Context _Context)
	{
		return new PushManager();
	}

	public void onStartup(Context _Context)
	{
		Sdk.call("PushManager.onStartup", RegistrationPrefs.applicationId);
	}

	public void registerForPushNotifications()
	{
		Sdk.call("PushManager.registerForPushNotifications", RegistrationPrefs.projectId);
	}

	// The device's id stands for the hardware id.
	public static String getPushwooshHWID(Context _Context)
	{
		return Settings.Secure.getString(_Context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static void sendTags(Context _Context, Map<String, Object> _Tags, Object _Callback)
	{
		Sdk.call("PushManager.sendTags", _Tags);
	}
}
