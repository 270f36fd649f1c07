/*
 * Sends app sessions and reported events to Flurry. onInitialize starts the agent and keeps the
 * activity as its context. Suspend and resume end and start a session with that context, so they
 * rely on onInitialize having run first. onReport turns a command and its string parameters into a
 * plain event, a timed event or the end of a timed event, and it skips everything until the
 * context is set.
 */
package com.g5e.xpromo;

import android.app.Activity;
import android.content.Context;

import com.flurry.android.FlurryAgent;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

class FlurryBloatware implements IActivityListener
{
	final String m_apiKey;

	private Context m_context;

	FlurryBloatware(String _apiKey, boolean _isDebugMode)
	{
		m_apiKey = _apiKey;

		// Logging is switched on or off at construction, before init runs in onInitialize.
		FlurryAgent.setLogEnabled(_isDebugMode);
	}

	@Override
	public void onInitialize(Activity _activity)
	{
		FlurryAgent.init(_activity, m_apiKey);
		m_context = _activity;
	}

	@Override
	public void onShutdown()
	{
	}

	@Override
	public void onSuspend()
	{
		FlurryAgent.onEndSession(m_context);
	}

	@Override
	public void onResume()
	{
		FlurryAgent.onStartSession(m_context);
	}

	@Override
	public void onReport(long _context, String _message, String _command, String[] _parameters)
	{
		if (m_context != null)
		{
			boolean isTimed = false;
			boolean isEnd = false;
			if (_parameters.length > 1)
			{
				// "true" in entry 1 starts a timed event and "false" ends one; any other value logs
				// a plain event.
				if (_parameters[1].equals("true"))
				{
					isTimed = true;
				}
				else if (_parameters[1].equals("false"))
				{
					isTimed = true;
					isEnd = true;
				}

				if (isTimed)
				{
					// For timed events, entries 0 and 1 are dropped and the key/value pairs start
					// at entry 2: {"x","true","k","v"} starts a timed event with k=v.
					_parameters = Arrays.copyOfRange(_parameters, 2, _parameters.length);
				}
			}

			// A non-timed array keeps entry 0 as the first key, so {"a","b"} logs the plain event
			// with a=b.
			if (isEnd)
			{
				FlurryAgent.endTimedEvent(_command);
			}
			else if (_parameters.length != 0)
			{
				// Entries are read as alternating key/value pairs; a last key with no value is dropped.
				Map<String, String> map = new HashMap<String, String>(_parameters.length >> 1);
				for (int i = 0; i + 1 < _parameters.length; i += 2)
				{
					map.put(_parameters[i], _parameters[i + 1]);
				}
				FlurryAgent.logEvent(_command, map, isTimed);
			}
			else
			{
				FlurryAgent.logEvent(_command, isTimed);
			}
		}
	}

	@Override
	public void onPurchase(Object _storeRequest, String _productId, int _productCost, String _purchaseToken)
	{
	}

	@Override
	public void onShowOffer(String _offerID)
	{
	}
}
