// Stand-in for Fyber's VirtualCurrencyCallback: what a virtual currency request answers.
package com.fyber.requesters;

import com.fyber.currency.VirtualCurrencyErrorResponse;
import com.fyber.currency.VirtualCurrencyResponse;

public interface VirtualCurrencyCallback
{
	void onRequestError(RequestError _Error);
	void onError(VirtualCurrencyErrorResponse _Response);
	void onSuccess(VirtualCurrencyResponse _Response);
}
