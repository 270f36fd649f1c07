/*
 * Forwards app lifecycle and purchase reports to the Adjust SDK. onInitialize builds the config
 * and starts Adjust, choosing the sandbox environment with verbose logging in debug mode and
 * production otherwise. Suspend and resume map to Adjust's pause and resume. onReport tracks an
 * "inapp_purchase" command as a revenue event under the token given at construction, and it does
 * nothing until onInitialize has set the config.
 */
package com.g5e.xpromo;

import android.app.Activity;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;

class AdjustBloatware implements IActivityListener
{
	final String m_apiKey;
	final boolean m_isDebugMode;
	final String m_purchaseToken;

	AdjustConfig m_config;

	AdjustBloatware(String _apiKey, boolean _isDebugMode, String _purchaseToken)
	{
		m_apiKey = _apiKey;
		m_isDebugMode = _isDebugMode;
		m_purchaseToken = _purchaseToken;
	}

	@Override
	public void onInitialize(Activity _activity)
	{
		m_config = new AdjustConfig(_activity, m_apiKey, m_isDebugMode ? AdjustConfig.ENVIRONMENT_SANDBOX : AdjustConfig.ENVIRONMENT_PRODUCTION);
		if (m_isDebugMode)
		{
			m_config.setLogLevel(LogLevel.VERBOSE);
		}
		Adjust.onCreate(m_config);
	}

	@Override
	public void onShutdown()
	{
	}

	@Override
	public void onSuspend()
	{
		Adjust.onPause();
	}

	@Override
	public void onResume()
	{
		Adjust.onResume();
	}

	@Override
	public void onPurchase(Object _storeRequest, String _productId, int _productCost, String _purchaseToken)
	{
	}

	@Override
	public void onReport(long _context, String _message, String _command, String[] _parameters)
	{
		if (m_config != null)
		{
			if (_command.equals("inapp_purchase"))
			{
				// Revenue is the last entry only when there are more than two entries:
				// {"id","x","4.99"} gives 4.99 USD, and shorter arrays send 0.
				double revenue = (_parameters.length > 2) ? Double.parseDouble(_parameters[_parameters.length - 1]) : 0;
				AdjustEvent event = new AdjustEvent(m_purchaseToken);
				event.setRevenue(revenue, "USD");
				Adjust.trackEvent(event);
			}
		}
	}

	@Override
	public void onShowOffer(String _offerID)
	{
	}
}
