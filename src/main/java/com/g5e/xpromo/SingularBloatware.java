/*
 * Passes lifecycle events and purchases to the Singular SDK. onInitialize initialises it with the
 * key, the app ID and the debug flag, and suspend and resume map to its pause and resume. Each
 * purchase that has a non-null product ID is tracked as revenue. Reports, offers and shutdown do
 * nothing.
 */
package com.g5e.xpromo;

import android.app.Activity;

import net.singular.sdk.Singular;

class SingularBloatware implements IActivityListener
{
	final String m_apiKey;
	final String m_appId;
	final boolean m_isDebugMode;

	SingularBloatware(String _apiKey, String _appId, boolean _isDebugMode)
	{
		m_apiKey = _apiKey;
		m_appId = _appId;
		m_isDebugMode = _isDebugMode;
	}

	@Override
	public void onInitialize(Activity _activity)
	{
		Singular.initialize(_activity, m_apiKey, m_appId, m_isDebugMode);
	}

	@Override
	public void onShutdown()
	{
	}

	@Override
	public void onSuspend()
	{
		Singular.onPause();
	}

	@Override
	public void onResume()
	{
		Singular.onResume();
	}

	@Override
	public void onReport(long _context, String _message, String _command, String[] _parameters)
	{
	}

	@Override
	public void onPurchase(Object _storeRequest, String _productId, int _productCost, String _purchaseToken)
	{
		if (_productId != null)
		{
			// Sends quantity 1 and the cost in currency units: cents scaled by 0.01, as the other
			// trackers do.
			Singular.trackRevenue(_productId, 1, 0.01 * _productCost);
		}
	}

	@Override
	public void onShowOffer(String _offerID)
	{
	}
}
