package com.g5e.xpromo;

import android.app.Activity;

// What the native xpromo library calls on each of its adapters.
public interface IActivityListener
{
	void onInitialize(Activity _activity);

	void onShutdown();

	void onSuspend();

	void onResume();

	/**
	 * _context arrives from the native caller as a raw long and is passed through unchanged.
	 */
	void onReport(long _context, String _message, String _command, String[] _parameters);

	void onPurchase(Object _storeRequest, String _productId, int _productCost, String _purchaseToken);

	void onShowOffer(String _offerID);
}
