/*
 * Wraps the in-app billing service binding so the game can check support, list verified owned
 * items and run a purchase. startSetup must have connected, setting m_Service, before
 * queryInventory or launchPurchaseFlow, which use the service directly. dispose unbinds and drops
 * the service and any pending listener. launchPurchaseFlow stores a request code and listener, and
 * the activity's result must be passed to handleActivityResult, which takes them once and reports
 * one IabResult. Each outcome is an IabResult whose code is a service code 0..8 or a helper code
 * -1001..-1008.
 */
package com.bravilor.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

// In-app billing through the Play billing service (API 3): setup, owned items, the purchase flow.
// Every purchase is checked against the app's public key before it counts.
public class IabHelper
{
	final static String TAG = "IabHelper";

	// The service's response codes and the helper's own
	static final int BILLING_RESPONSE_RESULT_OK = 0;
	/**
	 * Also the setup result when the service cannot be bound or its binder is null.
	 */
	static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	/**
	 * Helper codes count down from -1001; getResponseDesc maps each to HELPER_DESC by its distance
	 * below -1001.
	 */
	static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	static final int IABHELPER_BAD_RESPONSE = -1002;
	static final int IABHELPER_VERIFICATION_FAILED = -1003;
	static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
	static final int IABHELPER_UNKNOWN_ERROR = -1008;

	/**
	 * Indexed by the service's response code, 0 to 8.
	 */
	static final String[] RESPONSE_DESC = { "OK", "User Canceled", "Service Unavailable", "Billing Unavailable",
			"Item Unavailable", "Developer Error", "Error", "Item Already Owned", "Item Not Owned" };
	/**
	 * Indexed by -1001 minus the helper code: -1001 is entry 0 and -1008 is entry 7.
	 */
	static final String[] HELPER_DESC = { "Remote exception", "Bad response", "Signature verification failed",
			"Send intent failed", "User cancelled", "Unknown purchase response", "Missing token", "Unknown error" };

	static final int API_VERSION = 3;
	static final String ITEM_TYPE_INAPP = "inapp";
	static final String RESPONSE_CODE = "RESPONSE_CODE";
	static final String PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	static final String DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";

	public interface OnIabSetupFinishedListener
	{
		void onIabSetupFinished(IabResult _Result);
	}

	public interface OnIabPurchaseFinishedListener
	{
		void onIabPurchaseFinished(IabResult _Result, Purchase _Purchase);
	}

	Context m_Context;
	String m_PublicKey;
	boolean m_DebugLog;
	IInAppBillingService m_Service;
	ServiceConnection m_Connection;
	/**
	 * Request code and listener of the purchase flow under way; the listener is null when no flow
	 * waits.
	 */
	int m_RequestCode;
	OnIabPurchaseFinishedListener m_PurchaseListener;

	public IabHelper(Context _Context, String _Base64PublicKey)
	{
		m_Context = _Context;
		m_PublicKey = _Base64PublicKey;
	}

	public void enableDebugLogging(boolean _Enable)
	{
		m_DebugLog = _Enable;
	}

	void logDebug(String _Message)
	{
		if (m_DebugLog)
			Log.d(TAG, _Message);
	}

	// Binds the billing service; the listener hears on the main thread whether in-app billing is supported
	public void startSetup(final OnIabSetupFinishedListener _Listener)
	{
		// The connection is kept in a field so dispose can unbind it.
		m_Connection = new ServiceConnection()
		{
			public void onServiceConnected(ComponentName _Name, IBinder _Service)
			{
				m_Service = IInAppBillingService.Stub.asInterface(_Service);
				// Starts as unavailable, so a null binder is reported as billing unavailable.
				int l_Response = BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
				try
				{
					if (m_Service != null)
						l_Response = m_Service.isBillingSupported(API_VERSION, m_Context.getPackageName(), ITEM_TYPE_INAPP);
				}
				catch (RemoteException l_Exc)
				{
					l_Response = IABHELPER_REMOTE_EXCEPTION;
				}
				logDebug("Billing supported: " + l_Response);
				_Listener.onIabSetupFinished(new IabResult(l_Response, "Setup"));
			}

			public void onServiceDisconnected(ComponentName _Name)
			{
				m_Service = null;
			}
		};

		Intent l_Intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		l_Intent.setPackage("com.android.vending");
		// When binding fails, the listener hears at once, and the connection is dropped so dispose
		// does not unbind it.
		if (!m_Context.bindService(l_Intent, m_Connection, Context.BIND_AUTO_CREATE))
		{
			m_Connection = null;
			_Listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "No billing service"));
		}
	}

	public void dispose()
	{
		// Unbinds only a connection that startSetup bound; a second call finds none and only
		// clears the fields.
		if (m_Connection != null)
			m_Context.unbindService(m_Connection);
		m_Connection = null;
		m_Service = null;
		m_PurchaseListener = null;
	}

	// The owned items, each one's signature verified (the sku details are not asked for: nobody reads them)
	public Inventory queryInventory(boolean _QuerySkuDetails, List<String> _MoreSkus) throws IabException
	{
		Inventory l_Inventory = new Inventory();
		String l_Token = null;
		try
		{
			// Owned items come in pages: each answer may carry a continuation token for the next
			// call, and an empty or missing token ends the loop.
			do
			{
				Bundle l_Owned = m_Service.getPurchases(API_VERSION, m_Context.getPackageName(), ITEM_TYPE_INAPP, l_Token);
				int l_Response = getResponseCode(l_Owned);
				if (l_Response != BILLING_RESPONSE_RESULT_OK)
					throw new IabException(new IabResult(l_Response, "Querying owned items"));
				ArrayList<String> l_Data = l_Owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
				ArrayList<String> l_Signatures = l_Owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
				for (int i = 0; i < l_Data.size(); i++)
				{
					// One item that fails verification fails the whole query, so no partial
					// inventory is returned.
					if (!verifyPurchase(m_PublicKey, l_Data.get(i), l_Signatures.get(i)))
						throw new IabException(new IabResult(IABHELPER_VERIFICATION_FAILED, "Owned item " + l_Data.get(i)));
					// Only the sku is kept from each verified purchase.
					l_Inventory.m_OwnedSkus.add(new Purchase(l_Data.get(i)).getSku());
				}
				l_Token = l_Owned.getString("INAPP_CONTINUATION_TOKEN");
			}
			while (!TextUtils.isEmpty(l_Token));
		}
		catch (RemoteException l_Exc)
		{
			throw new IabException(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Querying owned items"));
		}
		catch (JSONException l_Exc)
		{
			throw new IabException(new IabResult(IABHELPER_BAD_RESPONSE, "Owned item's data"));
		}
		return l_Inventory;
	}

	// Starts the service's buy screen for result; handleActivityResult hands its answer to the listener
	public void launchPurchaseFlow(Activity _Activity, String _Sku, int _RequestCode,
			OnIabPurchaseFinishedListener _Listener, String _Payload)
	{
		IabResult l_Result;
		try
		{
			Bundle l_Buy = m_Service.getBuyIntent(API_VERSION, m_Context.getPackageName(), _Sku, ITEM_TYPE_INAPP, _Payload);
			int l_Response = getResponseCode(l_Buy);
			if (l_Response == BILLING_RESPONSE_RESULT_OK)
			{
				// The request code and listener are stored before the buy screen starts, so
				// handleActivityResult can match its answer.
				m_RequestCode = _RequestCode;
				m_PurchaseListener = _Listener;
				PendingIntent l_Intent = l_Buy.getParcelable("BUY_INTENT");
				logDebug("Buying " + _Sku);
				_Activity.startIntentSenderForResult(l_Intent.getIntentSender(), _RequestCode, new Intent(), 0, 0, 0);
				return;
			}
			l_Result = new IabResult(l_Response, "Buying " + _Sku);
		}
		catch (IntentSender.SendIntentException l_Exc)
		{
			l_Result = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Buying " + _Sku);
		}
		catch (RemoteException l_Exc)
		{
			l_Result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Buying " + _Sku);
		}
		// Reached on every failure: the listener hears synchronously, with no purchase.
		_Listener.onIabPurchaseFinished(l_Result, null);
	}

	// The buy screen's answer: only for the request code of the purchase flow under way
	public boolean handleActivityResult(int _RequestCode, int _ResultCode, Intent _Data)
	{
		// Results for other request codes, or results when no flow waits, are left to the caller,
		// which sees false.
		if (_RequestCode != m_RequestCode || m_PurchaseListener == null)
			return false;
		OnIabPurchaseFinishedListener l_Listener = m_PurchaseListener;
		// The listener is taken before it is called, so the flow answers once and a repeated
		// result returns false.
		m_PurchaseListener = null;

		IabResult l_Result;
		Purchase l_Purchase = null;
		// The result code is checked before the data, so a cancel that brings no data still counts
		// as a user cancel.
		if (_ResultCode == Activity.RESULT_CANCELED)
			l_Result = new IabResult(IABHELPER_USER_CANCELLED, "Purchase");
		else if (_Data == null)
			l_Result = new IabResult(IABHELPER_BAD_RESPONSE, "No purchase result");
		else if (_ResultCode != Activity.RESULT_OK)
			l_Result = new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Purchase result " + _ResultCode);
		else
		{
			// A result without a response code counts as OK, as getResponseCode reads it.
			int l_Response = getResponseCode(_Data.getExtras());
			String l_Json = _Data.getStringExtra(PURCHASE_DATA);
			String l_Signature = _Data.getStringExtra(DATA_SIGNATURE);
			if (l_Response != BILLING_RESPONSE_RESULT_OK)
				l_Result = new IabResult(l_Response, "Purchase");
			else if (l_Json == null || l_Signature == null)
				l_Result = new IabResult(IABHELPER_UNKNOWN_ERROR, "No purchase data or signature");
			else if (!verifyPurchase(m_PublicKey, l_Json, l_Signature))
				l_Result = new IabResult(IABHELPER_VERIFICATION_FAILED, "Purchase " + l_Json);
			else
			{
				try
				{
					l_Purchase = new Purchase(l_Json);
					l_Result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Purchase");
				}
				catch (JSONException l_Exc)
				{
					l_Result = new IabResult(IABHELPER_BAD_RESPONSE, "Purchase data");
				}
			}
		}
		logDebug(l_Result.toString());
		l_Listener.onIabPurchaseFinished(l_Result, l_Purchase);
		return true;
	}

	// The response code of a service answer: missing means OK; the service sends an Integer or a Long
	static int getResponseCode(Bundle _Answer)
	{
		// A null Bundle is treated like one without a code, so it reads as OK.
		Object l_Code = _Answer == null ? null : _Answer.get(RESPONSE_CODE);
		if (l_Code == null)
			return BILLING_RESPONSE_RESULT_OK;
		// A Long code is narrowed to int.
		if (l_Code instanceof Integer || l_Code instanceof Long)
			return ((Number) l_Code).intValue();
		// Any other type, such as a String, gives -1002.
		return IABHELPER_BAD_RESPONSE;
	}

	static String getResponseDesc(int _Code)
	{
		if (_Code >= 0 && _Code < RESPONSE_DESC.length)
			return _Code + ":" + RESPONSE_DESC[_Code];
		// For example, -1003 passes both bounds and reads entry -1001 - (-1003) = 2, giving
		// "-1003:Signature verification failed".
		if (_Code <= IABHELPER_REMOTE_EXCEPTION && _Code > IABHELPER_REMOTE_EXCEPTION - HELPER_DESC.length)
			return _Code + ":" + HELPER_DESC[IABHELPER_REMOTE_EXCEPTION - _Code];
		return _Code + ":Unknown";
	}

	// True when _Signature is the SHA1withRSA signature of _Data by the key whose X.509 form is _Base64PublicKey
	static boolean verifyPurchase(String _Base64PublicKey, String _Data, String _Signature)
	{
		try
		{
			Signature l_Verifier = Signature.getInstance("SHA1withRSA");
			l_Verifier.initVerify(KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(_Base64PublicKey, Base64.DEFAULT))));
			l_Verifier.update(_Data.getBytes("UTF-8"));
			return l_Verifier.verify(Base64.decode(_Signature, Base64.DEFAULT));
		}
		catch (Exception l_Exc)
		{
			// Any failure, such as a malformed key or signature or an unavailable algorithm, is
			// logged and counts as not verified.
			Log.e(TAG, "Signature verification failed: " + l_Exc);
			return false;
		}
	}
}
