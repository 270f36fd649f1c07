// Stand-in for Fyber's RewardedVideoRequester (ads not rebuilt): an ad activity's intent once Fyber started, else an error.
package com.fyber.requesters;

import android.content.Context;
import android.content.Intent;

import com.fyber.Fyber;

import sdk.Sdk;

public class RewardedVideoRequester
{
	final RequestCallback m_Callback;
	VirtualCurrencyRequester m_VirtualCurrencyRequester;

	RewardedVideoRequester(RequestCallback _Callback)
	{
		m_Callback = _Callback;
	}

	public static RewardedVideoRequester create(RequestCallback _Callback)
	{
		return new RewardedVideoRequester(_Callback);
	}

	public RewardedVideoRequester withVirtualCurrencyRequester(VirtualCurrencyRequester _Requester)
	{
		m_VirtualCurrencyRequester = _Requester;
		return this;
	}

	public void request(Context _Context)
	{
		if (Fyber.isStarted(_Context))
		{
			Intent l_Intent = new Intent().setClassName(_Context, "com.fyber.ads.AdActivity");
			Sdk.call("RewardedVideoRequester.request", l_Intent);
			// the shown video's reward goes to its virtual currency requester
			VirtualCurrencyRequester.s_Shown = m_VirtualCurrencyRequester;
			// Answers at once; Fyber requests an ad from its server first.
			m_Callback.onAdAvailable(l_Intent);
		}
		else
		{
			Sdk.call("RewardedVideoRequester.request", RequestError.SDK_NOT_STARTED);
			m_Callback.onRequestError(RequestError.SDK_NOT_STARTED);
		}
	}
}
