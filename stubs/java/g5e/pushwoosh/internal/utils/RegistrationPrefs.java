// Stand-in for the xpromo Pushwoosh SDK's RegistrationPrefs: keeps the push project and application ids.
package g5e.pushwoosh.internal.utils;

import android.content.Context;

public class RegistrationPrefs
{
	public static String projectId, applicationId;

	public static void setProjectId(Context _Context, String _ProjectId)
	{
		projectId = _ProjectId;
	}

	public static void setApplicationId(Context _Context, String _ApplicationId)
	{
		applicationId = _ApplicationId;
	}
}
