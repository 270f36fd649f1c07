/*
 * Shows Fyber rewarded videos and relays their outcome to native code through onOfferEvent, whose
 * first argument is one of the SEL_ codes. onInitialize keeps the activity and starts Fyber with
 * the completion and reward notifications to the user turned off. Suspend and resume pause and
 * resume AdColony, but only once it reports itself configured. onShowOffer handles only the
 * "rewarded_video" offer: it requests a video with a request callback and a virtual currency
 * requester, starts the returned intent as an activity, and reports show, close, fail and reward
 * events as the results and currency callbacks arrive.
 */
package com.g5e.xpromo;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.fyber.Fyber;
import com.fyber.ads.AdFormat;
import com.fyber.currency.VirtualCurrencyErrorResponse;
import com.fyber.currency.VirtualCurrencyResponse;
import com.fyber.requesters.RequestCallback;
import com.fyber.requesters.RequestError;
import com.fyber.requesters.RewardedVideoRequester;
import com.fyber.requesters.VirtualCurrencyCallback;
import com.fyber.requesters.VirtualCurrencyRequester;
import com.g5e.KDNativeContext;
import com.jirbo.adcolony.AdColony;

import org.json.JSONArray;
import org.json.JSONObject;

class FyberBloatware implements IActivityListener
{
	static final String LOG_TAG = "FyberBloatware";
	final String m_appId;
	final String m_securityToken;
	final boolean m_isDebugMode;

	Activity m_Activity;

	FyberBloatware(String _appId, String _securityToken, boolean _isDebugMode)
	{
		m_appId = _appId;
		m_securityToken = _securityToken;
		m_isDebugMode = _isDebugMode;
	}

	/**
	 * Implemented natively. It receives the SEL_ code, the offer ID, and a JSON string for a
	 * reward or null otherwise.
	 */
	native void onOfferEvent(int _eventType, String _offerID, String _json);

	@Override
	public void onInitialize(Activity _activity)
	{
		m_Activity = _activity;

		Fyber.Settings settings = Fyber.with(m_appId, _activity).withSecurityToken(m_securityToken).start();
		settings.notifyUserOnCompletion(false);
		settings.notifyUserOnReward(false);
	}

	@Override
	public void onShutdown()
	{
	}

	@Override
	public void onSuspend()
	{
		if (AdColony.isConfigured())
		{
			AdColony.pause();
		}
	}

	@Override
	public void onResume()
	{
		if (AdColony.isConfigured())
		{
			AdColony.resume(m_Activity);
		}
	}

	@Override
	public void onReport(long _context, String _message, String _command, String[] _parameters)
	{
	}

	@Override
	public void onPurchase(Object _storeRequest, String _productId, int _productCost, String _purchaseToken)
	{
	}

	/**
	 * The code is incremented before each use, so the first ad activity gets 0xF1BF and each later
	 * one gets a fresh code for its result listener to match.
	 */
	private static int lastRequestCode = 0xF1BE;

	static native KDNativeContext kdActivityNativeContext();
	
	/**
	 * These are the event codes for onOfferEvent. SEL_onTouch is sent both for a finished video
	 * and for a currency reward.
	 */
	final static int SEL_onTouch = 0;
	final static int SEL_onClose = 1;
	final static int SEL_onShow = 2;
	final static int SEL_onFail = 3;
	
	@Override
	public void onShowOffer(final String _offerID)
	{
		if ("rewarded_video".equals(_offerID))
		{
			// create the request callback, to handle the video availability response
			RequestCallback requestCallback = new RequestCallback()
			{
				@Override
				public void onAdAvailable(Intent intent)
				{
					Log.i(LOG_TAG, "RequestCallback.onAdAvailable: " + intent);
					// An ad was found, an intent will be returned to start an activity with. Start the activity with
					// the provided intent.

					final int activityRequestCode = ++lastRequestCode;

					// The listener is added before the activity starts, so it is already in the
					// list when the result for activityRequestCode comes back.
					final KDNativeContext.OnResultListener listener = new KDNativeContext.OnResultListener(){
						@Override
						public void onActivityResult(int requestCode, int resultCode, Intent data)
						{
							// The listener reacts only to the result for its own request code; other
							// codes leave it registered.
							if (requestCode == activityRequestCode)
							{
								final KDNativeContext.OnResultListener self = this;
								// Removal is posted to the main dispatch queue instead of done
								// inline, so the listener stays in the list until that runnable
								// runs.
								KDNativeContext.dispatchMainQueue.post(new Runnable(){
									public void run()
									{
										kdActivityNativeContext().onResultListeners.remove(self);
									}
								});
								// The status string drives the event; any other value sends no
								// event, and a missing extra throws on equals. A cancelled ad
								// counts as aborted.
								String status = resultCode == Activity.RESULT_OK ? data.getStringExtra("ENGAGEMENT_STATUS") : "CLOSE_ABORTED";
								if (status.equals("CLOSE_FINISHED"))
								{
									onOfferEvent(SEL_onTouch, _offerID, null);
								}
								else if (status.equals("CLOSE_ABORTED"))
								{
									onOfferEvent(SEL_onClose, _offerID, null);
								}
								else if (status.equals("ERROR"))
								{
									onOfferEvent(SEL_onFail, _offerID, null);
								}
							}
						}
					};
					kdActivityNativeContext().onResultListeners.add(listener);
					m_Activity.startActivityForResult(intent, activityRequestCode);
					// SEL_onShow is sent right after the activity is started, before any result
					// arrives.
					onOfferEvent(SEL_onShow, _offerID, null);
				}

				@Override
				public void onAdNotAvailable(AdFormat adFormat)
				{
					// A missing ad and a request error both end in SEL_onFail with no JSON.
					Log.i(LOG_TAG, "RequestCallback.onAdNotAvailable: " + adFormat);
					onOfferEvent(SEL_onFail, _offerID, null);
				}

				@Override
				public void onRequestError(RequestError requestError)
				{
					Log.e(LOG_TAG, "RequestCallback.onRequestError: " + requestError);
					onOfferEvent(SEL_onFail, _offerID, null);
				}
			};

			// create the virtual currency callback, to receive credit notifications
			VirtualCurrencyCallback virtualCurrencyCallback = new VirtualCurrencyCallback()
			{
				@Override
				public void onRequestError(RequestError requestError)
				{
					Log.e(LOG_TAG, "VirtualCurrencyCallback.onRequestError: " + requestError);
					onOfferEvent(SEL_onFail, _offerID, null);
				}

				@Override
				public void onError(VirtualCurrencyErrorResponse virtualCurrencyErrorResponse)
				{
					Log.e(LOG_TAG, "VirtualCurrencyCallback.onError: " + virtualCurrencyErrorResponse);
					onOfferEvent(SEL_onFail, _offerID, null);
				}

				@Override
				public void onSuccess(VirtualCurrencyResponse virtualCurrencyResponse)
				{
					try
					{
						// Builds {"type":"ads_deal","ads_deal":{"items":[{"item":currency
						// ID,"qty":coin delta}]}} and sends it as a string with SEL_onTouch.
						JSONObject item_and_qty = new JSONObject();
						item_and_qty.put("item", virtualCurrencyResponse.getCurrencyId());
						item_and_qty.put("qty", virtualCurrencyResponse.getDeltaOfCoins());
						
						JSONObject ads_deal = new JSONObject();
						ads_deal.put("items", new JSONArray(new JSONObject[] {item_and_qty}));
						
						JSONObject response = new JSONObject();
						response.put("type", "ads_deal");
						response.put("ads_deal", ads_deal);

						Log.i(LOG_TAG, "VirtualCurrencyCallback.onSuccess: " + response);
						onOfferEvent(SEL_onTouch, _offerID, response.toString());
					}
					catch (Throwable t)
					{
						// Any failure while building or sending the JSON is logged and reported as
						// SEL_onFail instead of a reward.
						Log.e(LOG_TAG, "VirtualCurrencyCallback.onSuccess: " + t);
						onOfferEvent(SEL_onFail, _offerID, null);
					}
				}
			};

			// request a new video ad using the previously created callbacks
			// AND
			// if the user watches the video till the end, he will receive credit notification by the VirtualCurrencyRequester
			VirtualCurrencyRequester virtualCurrencyRequester = VirtualCurrencyRequester.create(virtualCurrencyCallback);
			// The currency requester is attached to the video request, so a reward for a watched
			// video reaches virtualCurrencyCallback, apart from the activity-result listener.
			RewardedVideoRequester.create(requestCallback)
			.withVirtualCurrencyRequester(virtualCurrencyRequester)
			.request(m_Activity);
		}
	}
}
