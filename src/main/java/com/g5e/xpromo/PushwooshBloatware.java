/*
 * Registers the app for push notifications through a bundled Pushwoosh client and hands the
 * device's hardware ID to native code. The constructor refuses to run beside a separate Pushwoosh
 * SDK. onInitialize stores the project and application IDs in the registration preferences, then
 * starts the manager, registers it and reads the ID. sendTags uses the context saved by
 * onInitialize, so it needs that call first.
 */
package com.g5e.xpromo;

import android.app.Activity;
import android.content.Context;

import g5e.pushwoosh.PushManager;
import g5e.pushwoosh.internal.utils.RegistrationPrefs;

import java.util.Map;

class PushwooshBloatware implements IActivityListener
{
	final String m_apiKey;

	private Context m_context;
	private PushManager m_manager;
	
	static boolean classExists(String _className)
	{
		try
		{
			Class.forName(_className);
			return true;
		}
		catch (ClassNotFoundException exception)
		{
			return false;
		}
	}
	
	PushwooshBloatware(String _apiKey)
	{
		// Finding either class name means another Pushwoosh SDK is on the classpath, and
		// construction fails with an Error.
		if (classExists("com.pushwoosh.PushManager") || classExists("com.arellomobile.android.push.PushManager"))
		{
			throw new Error("[xpromo] error: Pushwoosh SDK detected, remove it");
		} 
		m_apiKey = _apiKey;
	}

	/**
	 * Implemented natively. It receives the hardware ID read after registration.
	 */
	native void gotHardwareID(String _hardwareID);

	@Override
	public void onInitialize(Activity _activity)
	{
		m_context = _activity;

		String projectNumber = "YOUR_GCM_PROJECT_NUMBER";

		RegistrationPrefs.setProjectId(_activity, projectNumber);
		RegistrationPrefs.setApplicationId(_activity, m_apiKey);

		try
		{
			m_manager = PushManager.getInstance(_activity);
			m_manager.onStartup(_activity);
			m_manager.registerForPushNotifications();
			String hardwareID = PushManager.getPushwooshHWID(_activity);
			gotHardwareID(hardwareID);
		}
		catch (Exception ex)
		{
			// Any startup failure clears the manager and is rethrown wrapped in an Error, so if a
			// step before gotHardwareID throws, no ID reaches native code.
			m_manager = null;
			throw new Error(ex);
		}
	}

	@Override
	public void onShutdown()
	{
		m_manager = null;
	}

	@Override
	public void onSuspend()
	{
	}

	@Override
	public void onResume()
	{
	}

	@Override
	public void onReport(long _context, String _message, String _command, String[] _parameters)
	{
	}

	@Override
	public void onPurchase(Object _storeRequest, String _productId, int _productCost, String _purchaseToken)
	{
	}

	@Override
	public void onShowOffer(String _offerID)
	{
	}
	
	public void sendTags(Map<String, Object> tags) {
		PushManager.sendTags(m_context, tags, null);
	}
}
