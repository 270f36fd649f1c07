// Stand-in for Swrve's ISwrve: the members the app calls.
package com.swrve.sdk;

import android.app.Activity;

import com.swrve.sdk.config.SwrveConfig;
import com.swrve.sdk.messaging.ISwrveCustomButtonListener;

import java.util.Map;

public interface ISwrve
{
	void setCustomButtonListener(ISwrveCustomButtonListener _Listener);
	void onCreate(Activity _Activity, int _AppId, String _ApiKey, SwrveConfig _Config);
	void onDestroy(Activity _Activity);
	void onPause();
	void onResume(Activity _Activity);
	void iapPlay(String _ProductId, double _Price, String _Currency, String _PurchaseData, String _Signature);
	void iap(int _Quantity, String _ProductId, double _Price, String _Currency);
	void userUpdate(Map<String, String> _Attributes);
	void purchase(String _ItemId, String _Currency, int _Cost, int _Quantity);
	void currencyGiven(String _Currency, int _Amount);
	void event(String _Name);
	SwrveResourceManager getResourceManager();
}
