/*
 * Reports sessions, a tutorial-complete event and purchases to the Tune SDK. onInitialize
 * initialises Tune and keeps its shared instance. It then sets debug mode and the referral sources
 * from the activity, and it replaces the package name when a non-empty override is given. Each
 * resume measures a session, onReport measures "tutorial_complete" when the message equals the
 * configured event name, and onPurchase measures a purchase event. onShutdown drops the tracker.
 */
package com.g5e.xpromo;

import android.app.Activity;
import android.os.Bundle;

import com.tune.Tune;
import com.tune.TuneEvent;
import com.tune.TuneEventItem;

import java.util.ArrayList;
import java.util.List;

class HasOffersBloatware implements IActivityListener
{
	final String m_apiKey;
	final boolean m_isDebugMode;
	final String m_packageNameOverride, m_eventTutorialComplete;

	private Tune m_tracker;

	HasOffersBloatware(String _apiKey, boolean _isDebugMode, String _packageNameOverride, String _eventTutorialComplete)
	{
		m_apiKey = _apiKey;
		m_isDebugMode = _isDebugMode;
		m_packageNameOverride = _packageNameOverride;
		m_eventTutorialComplete = _eventTutorialComplete;
	}

	@Override
	public void onInitialize(Activity _activity)
	{
		// Initialize Tune and set debug variables
		Tune.init(_activity, "YOUR_TUNE_ADVERTISER_ID", m_apiKey);
		m_tracker = Tune.getInstance();
		m_tracker.setDebugMode(m_isDebugMode);
		m_tracker.setReferralSources(_activity);
		if ((m_packageNameOverride != null) && !m_packageNameOverride.isEmpty())
		{
			m_tracker.setPackageName(m_packageNameOverride);
		}
	}

	@Override
	public void onShutdown()
	{
		m_tracker = null;
	}

	@Override
	public void onSuspend()
	{
	}

	@Override
	public void onResume()
	{
		m_tracker.measureSession();
	}

	@Override
	public void onReport(long _context, String _message, String _command, String[] _parameters)
	{
		if (_message.equals(m_eventTutorialComplete))
		{
			m_tracker.measureEvent("tutorial_complete");
		}
	}

	@Override
	public void onPurchase(Object _storeRequest, String _productId, int _productCost, String _purchaseToken)
	{
		if (m_tracker != null)
		{
			if (_productId != null)
			{
				TuneEvent event = new TuneEvent("inapp_purchase:" + _productId);
				// _productCost is scaled by 0.01, so 199 becomes revenue of 1.99 USD. The same
				// value is the unit price of the single event item.
				event = event.withRevenue(0.01 * _productCost).withCurrencyCode("USD");
				// A Bundle request supplies the purchase data and the signature as the receipt.
				// Other request types send the event without a receipt.
				if (_storeRequest != null && (_storeRequest instanceof Bundle))
				{
					event = event.withReceipt(
							((Bundle)_storeRequest).getString("INAPP_PURCHASE_DATA"), 
							((Bundle)_storeRequest).getString("INAPP_DATA_SIGNATURE")
							);
				}
				List<TuneEventItem> eventItems = new ArrayList<TuneEventItem>();
				eventItems.add(new TuneEventItem(_productId).withUnitPrice(0.01 * _productCost).withQuantity(1));
				event = event.withEventItems(eventItems);
				m_tracker.measureEvent(event);
			}
		}
	}

	@Override
	public void onShowOffer(String _offerID)
	{
	}
}
