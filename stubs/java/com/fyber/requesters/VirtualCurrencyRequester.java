// Stand-in for Fyber's VirtualCurrencyRequester: answers the last shown video's callback with its credit.
package com.fyber.requesters;

import com.fyber.currency.VirtualCurrencyResponse;

import sdk.Sdk;

public class VirtualCurrencyRequester
{
	static VirtualCurrencyRequester s_Shown;

	final VirtualCurrencyCallback m_Callback;

	VirtualCurrencyRequester(VirtualCurrencyCallback _Callback)
	{
		m_Callback = _Callback;
	}

	public static VirtualCurrencyRequester create(VirtualCurrencyCallback _Callback)
	{
		return new VirtualCurrencyRequester(_Callback);
	}

	// What the ad's server does once the last shown video was watched to its end.
	public static void credit(String _CurrencyId, double _DeltaOfCoins)
	{
		Sdk.call("VirtualCurrencyRequester.credit", _CurrencyId, _DeltaOfCoins);
		s_Shown.m_Callback.onSuccess(new VirtualCurrencyResponse(_CurrencyId, _DeltaOfCoins));
	}
}
