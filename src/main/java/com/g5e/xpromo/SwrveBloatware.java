/*
 * Connects the app to Swrve for push, custom message buttons, purchase and currency tracking, and
 * resource lookups. onInitialize takes the shared SDK instance, forwards custom button actions to
 * native onEvent, works out the push project number, and creates the SDK with the app ID, key and
 * user ID. The other lifecycle calls and lookups act only while that instance is set. A store
 * Bundle saved by onPurchase is used once, by the next "inapp_purchase" report, for a purchase
 * sent with its receipt.
 */
package com.g5e.xpromo;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.swrve.sdk.ISwrve;
import com.swrve.sdk.SwrveInstance;
import com.swrve.sdk.SwrveResourceManager;
import com.swrve.sdk.config.SwrveConfig;
import com.swrve.sdk.messaging.ISwrveCustomButtonListener;

import java.util.HashMap;
import java.util.Map;

class SwrveBloatware implements IActivityListener
{
	protected Activity m_activity;
	
	protected int m_appId;
	protected String m_apiKey;
	protected String m_clientUDID;

	// For in-app purchase validation.
	protected Bundle m_iapData;

	// The instance of Swrve SDK.
	protected ISwrve m_swrveInstance;

	SwrveBloatware(int _appId, String _apiKey, String _clientUDID)
	{
		m_appId = _appId;
		m_apiKey = _apiKey;
		m_clientUDID = _clientUDID;
		m_swrveInstance = null;
	}

	native void onEvent(String _offerId, String _action);

	@Override
	public void onInitialize(Activity _activity)
	{
		m_activity = _activity;

		m_swrveInstance = SwrveInstance.getInstance();
		
		m_swrveInstance.setCustomButtonListener(new ISwrveCustomButtonListener()
		{
			@Override
			public void onAction(String _offerId, String _action)
			{
				onEvent(_offerId, _action);
			}
		});

		// register for push notifications 

		// GCM project ID:
		String projectNumber = "YOUR_GCM_PROJECT_NUMBER";
		try
		{
			// The project number is the PW_PROJECT_ID metadata with its first character dropped. A
			// missing entry, or any other exception here, keeps the default.
			ApplicationInfo appInfo = m_activity.getPackageManager().getApplicationInfo(m_activity.getPackageName(), PackageManager.GET_META_DATA);
			String project_id = appInfo.metaData.getString("PW_PROJECT_ID");
			projectNumber = project_id.substring(1);
		}
		catch (Exception ex)
		{
		}
		
		Log.i(SwrveBloatware.class.getSimpleName(), "GCM Project ID: \"" + projectNumber + "\"");

		SwrveConfig config = SwrveConfig.withPush(projectNumber);
		config.setUserId(m_clientUDID);

		m_swrveInstance.onCreate(m_activity, m_appId, m_apiKey, config);
	}

	@Override
	public void onShutdown()
	{
		if (m_swrveInstance != null)
		{
			m_swrveInstance.onDestroy(m_activity);
		}
		// The instance is cleared after onDestroy, so later calls skip the SDK until onInitialize
		// runs again.
		m_swrveInstance = null;
	}

	@Override
	public void onSuspend()
	{
		if (m_swrveInstance != null)
		{
			m_swrveInstance.onPause();
		}
	}

	@Override
	public void onResume()
	{
		if (m_swrveInstance != null)
		{
			m_swrveInstance.onResume(m_activity);
		}
	}

	@Override
	public void onPurchase(Object _storeRequest, String _productId, int _productCost, String _purchaseToken)
	{
		// store extra data about purchase for custom validation
		if (_storeRequest != null && (_storeRequest instanceof Bundle))
		{
			m_iapData = (Bundle)_storeRequest;
		}
	}

	@Override
	public void onReport(long _context, String _message, String _command, String[] _parameters)
	{
		if (m_swrveInstance != null)
		{
			if (_parameters.length != 0)
			{
				if (_command.equals("inapp_purchase"))
				{
					// The product ID is entry 1, and the price is the last entry when there are
					// more than two: {"p","sku","x","2.99"} gives sku at 2.99 USD.
					String productId = _parameters[1];
					double price = (_parameters.length > 2) ? Double.parseDouble(_parameters[_parameters.length - 1]) : 0;

					// With saved store data, the purchase goes through iapPlay with the data and
					// signature, and the data is then cleared. Otherwise a plain iap of quantity 1
					// is sent.
					if (m_iapData != null)
					{
						m_swrveInstance.iapPlay(
							productId,
							price,
							"USD",
							m_iapData.getString("INAPP_PURCHASE_DATA"),
							m_iapData.getString("INAPP_DATA_SIGNATURE"));
						m_iapData = null;
					}
					else
					{
						m_swrveInstance.iap(1, productId, price, "USD");
					}
				}
				else if (_command.equals("inc_level"))
				{
					// update user level
					Map<String, String> level = new HashMap<String, String>();
					level.put("level", _parameters[1]);
					m_swrveInstance.userUpdate(level);
				}
				else if (_command.equals("item_buy_for_resource") && _parameters.length >= 8)
				{
					// Entries 1, 3, 5 and 7 are read as item ID, quantity, resource ID and price.
					// The length check guards index 7.
					String itemId = _parameters[1];
					int itemQuantity = Integer.parseInt(_parameters[3]);
					String resId = _parameters[5];
					int price = Integer.parseInt(_parameters[7]);
					m_swrveInstance.purchase(itemId, resId, price, itemQuantity);
				}
				else if (_command.equals("resource_change") && _parameters.length >= 12)
				{
					String resId = _parameters[1];
					// The amount is minus entry 5 plus entries 7, 9 and 11. For example, values
					// 10, 30, 0 and 5 give 25 of resId.
					int price = -Integer.parseInt(_parameters[5]) + Integer.parseInt(_parameters[7]) + Integer.parseInt(_parameters[9]) + Integer.parseInt(_parameters[11]);
					m_swrveInstance.currencyGiven(resId, price);
				}
			}
		}
	}

	@Override
	public void onShowOffer(String _offerID)
	{
		if (m_swrveInstance != null)
		{
			m_swrveInstance.event(_offerID);
		}
	}

	public String getResourceAttribute(String _resource, String _attribute)
	{
		// Stays null when the SDK is not set, when it has no resource manager, or when the
		// attribute is absent, because null is the default passed in.
		String res = null;
		if (m_swrveInstance != null)
		{
			SwrveResourceManager resourceMgr = m_swrveInstance.getResourceManager();
			if (resourceMgr != null)
			{
				res = resourceMgr.getAttributeAsString(_resource, _attribute, null);
			}
		}
		return res;
	}
}
