// Stand-in for Fyber's RequestCallback: what an ad request answers.
package com.fyber.requesters;

import android.content.Intent;

import com.fyber.ads.AdFormat;

public interface RequestCallback
{
	void onAdAvailable(Intent _Intent);
	void onAdNotAvailable(AdFormat _AdFormat);
	void onRequestError(RequestError _Error);
}
