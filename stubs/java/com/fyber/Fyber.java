// Stand-in for Fyber's Fyber and its Settings: start keeps the app in which its requesters answer.
package com.fyber;

import android.app.Activity;
import android.content.Context;

import sdk.Sdk;

public class Fyber
{
	static Context s_App;

	String m_AppId, m_SecurityToken;
	Context m_App;

	public static Fyber with(String _AppId, Activity _Activity)
	{
		Fyber l_Fyber = new Fyber();
		l_Fyber.m_AppId = _AppId;
		l_Fyber.m_App = _Activity.getApplicationContext();
		return l_Fyber;
	}

	public Fyber withSecurityToken(String _SecurityToken)
	{
		m_SecurityToken = _SecurityToken;
		return this;
	}

	public Settings start()
	{
		s_App = m_App;
		Sdk.call("Fyber.start", m_AppId, m_SecurityToken);
		return new Settings();
	}

	// Whether Fyber was started in the app of _Context.
	public static boolean isStarted(Context _Context)
	{
		return _Context != null && s_App == _Context.getApplicationContext();
	}

	public static class Settings
	{
		public void notifyUserOnCompletion(boolean _Notify)
		{
			Sdk.call("Fyber.notifyUserOnCompletion", _Notify);
		}

		public void notifyUserOnReward(boolean _Notify)
		{
			Sdk.call("Fyber.notifyUserOnReward", _Notify);
		}
	}
}
