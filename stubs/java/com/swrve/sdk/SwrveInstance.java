// Stand-in for Swrve's SwrveInstance (analytics, not rebuilt): the one ISwrve; prints and keeps what it is given.
package com.swrve.sdk;

import android.app.Activity;

import com.swrve.sdk.config.SwrveConfig;
import com.swrve.sdk.messaging.ISwrveCustomButtonListener;

import java.util.Map;

import sdk.Sdk;

public class SwrveInstance implements ISwrve
{
	static final SwrveInstance s_Instance = new SwrveInstance();

	final SwrveResourceManager m_Resources = new SwrveResourceManager();
	ISwrveCustomButtonListener m_ButtonListener;

	public static ISwrve getInstance()
	{
		return s_Instance;
	}

	// What the user's press of a custom button in a Swrve message does.
	public static void pressButton(String _OfferId, String _Action)
	{
		s_Instance.m_ButtonListener.onAction(_OfferId, _Action);
	}

	public void setCustomButtonListener(ISwrveCustomButtonListener _Listener)
	{
		m_ButtonListener = _Listener;
	}

	public void onCreate(Activity _Activity, int _AppId, String _ApiKey, SwrveConfig _Config)
	{
		Sdk.call("Swrve.onCreate", _AppId, _ApiKey, _Config);
	}

	public void onDestroy(Activity _Activity)
	{
		Sdk.call("Swrve.onDestroy");
	}

	public void onPause()
	{
		Sdk.call("Swrve.onPause");
	}

	public void onResume(Activity _Activity)
	{
		Sdk.call("Swrve.onResume");
	}

	public void iapPlay(String _ProductId, double _Price, String _Currency, String _PurchaseData, String _Signature)
	{
		Sdk.call("Swrve.iapPlay", _ProductId, _Price, _Currency, _PurchaseData, _Signature);
	}

	public void iap(int _Quantity, String _ProductId, double _Price, String _Currency)
	{
		Sdk.call("Swrve.iap", _Quantity, _ProductId, _Price, _Currency);
	}

	public void userUpdate(Map<String, String> _Attributes)
	{
		Sdk.call("Swrve.userUpdate", _Attributes);
	}

	public void purchase(String _ItemId, String _Currency, int _Cost, int _Quantity)
	{
		Sdk.call("Swrve.purchase", _ItemId, _Currency, _Cost, _Quantity);
	}

	public void currencyGiven(String _Currency, int _Amount)
	{
		Sdk.call("Swrve.currencyGiven", _Currency, _Amount);
	}

	public void event(String _Name)
	{
		Sdk.call("Swrve.event", _Name);
	}

	public SwrveResourceManager getResourceManager()
	{
		return m_Resources;
	}
}
