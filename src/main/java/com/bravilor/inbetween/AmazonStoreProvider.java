/*
 * Bridges Amazon in-app purchasing callbacks to the app's store. Requests start through
 * PurchasingManager, and each response handler maps its status to an SBStore purchase state and
 * passes the SKU to FinishPurchase on the store reached through MainActivity. The constructor must
 * run first, since it registers the broadcast receiver and this observer; destroy unregisters only
 * the receiver. Purchase request ids are kept in a map so that a response without a receipt can
 * still be tied to its product.
 */
package com.bravilor.inbetween;

import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;
import com.amazon.inapp.purchasing.ResponseReceiver;

import java.util.HashMap;
import java.util.Map;

public class AmazonStoreProvider extends BasePurchasingObserver implements
		BaseStoreProvider
{
	final static String TAG = "amazon_appstore";

	/**
	 * Receives the Amazon notify broadcasts; this same instance is registered in the constructor
	 * and unregistered in destroy, so it must not be replaced.
	 */
	final ResponseReceiver m_ResponseReceiver = new ResponseReceiver();

	public AmazonStoreProvider()
	{
		super(MainActivity.GetInstance());
		MainActivity.GetInstance().registerReceiver(m_ResponseReceiver,
				new IntentFilter("com.amazon.inapp.purchasing.NOTIFY"));
		PurchasingManager.registerObserver(this);
	}

	public void destroy()
	{
		MainActivity.GetInstance().unregisterReceiver(m_ResponseReceiver);
	}

	@Override
	public void onPurchaseResponse(final PurchaseResponse p_Response)
	{
		// Starts as CANCELED, so FAILED, INVALID_SKU and any status not listed below report a
		// cancel; ALREADY_ENTITLED falls through to SUCCESSFUL and counts as PURCHASED.
		SBStore.PurchaseState l_State = SBStore.PurchaseState.CANCELED;
		switch( p_Response.getPurchaseRequestStatus() )
		{
		case FAILED:
			break;
		case INVALID_SKU:
			break;
		case ALREADY_ENTITLED:
		case SUCCESSFUL:
			l_State = SBStore.PurchaseState.PURCHASED;
			break;
		}

		String l_SKU = null;
		if( p_Response.getReceipt() != null )
			l_SKU = p_Response.getReceipt().getSku();
		else
			// no receipt: fall back to the SKU remembered for this request
			l_SKU = m_RequestIdToProductIdMap.get(p_Response.getRequestId());

		// With neither a receipt nor a known request id there is no product to report, so the
		// response is dropped.
		if( l_SKU != null )
			onPurchaseStateChange(l_State, l_SKU);
	}

	@Override
	public void onPurchaseUpdatesResponse(
			final PurchaseUpdatesResponse p_PurchaseUpdatesResponse)
	{
		// Only a successful status marks the returned receipts as purchased; any other status
		// shows an alert but still goes on to the paging check below.
		if( PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.SUCCESSFUL == p_PurchaseUpdatesResponse
				.getPurchaseUpdatesRequestStatus() ) {
			for( final Receipt l_Receipt : p_PurchaseUpdatesResponse
					.getReceipts() ) {
				onPurchaseStateChange(SBStore.PurchaseState.PURCHASED,
						l_Receipt.getSku());
			}
		} else {
			// ERROR
			MainActivity.ShowAlert("Billing system", "Unable to complete your purchase");
		}
		// Results arrive in pages: while isMore is true the next page is requested from the
		// returned offset, and the progress dialog is hidden only after the last page.
		if( p_PurchaseUpdatesResponse.isMore() ) {
			PurchasingManager.initiatePurchaseUpdatesRequest(p_PurchaseUpdatesResponse.getOffset());
		} else {
			MainActivity.HideProgressDialog();
		}
	}

	@Override
	public void onGetUserIdResponse(GetUserIdResponse p_Response)
	{
		// The user id result is not inspected; receiving it starts a full replay of purchase
		// updates from the beginning.
		PurchasingManager.initiatePurchaseUpdatesRequest(Offset.BEGINNING );
	}

	private void onPurchaseStateChange(SBStore.PurchaseState p_State, String p_SKU)
	{
		boolean l_IsDelivered = MainActivity.GetInstance().GetStore().FinishPurchase(p_SKU, p_State);
		// FinishPurchase is called for cancels too; only a PURCHASED product that the store did
		// not deliver is logged.
		if( p_State == SBStore.PurchaseState.PURCHASED && !l_IsDelivered ) {
			Log.e(TAG, "[store] can't deliver product: " + p_SKU);
		}
	}

	/**
	 * Filled by BeginPurchase with request id to product id, and read by onPurchaseResponse when a
	 * response has no receipt.
	 */
	final Map<String, String> m_RequestIdToProductIdMap = new HashMap<String, String>();

	@Override
	public void BeginPurchase(String productID)
	{
		String requestId = PurchasingManager.initiatePurchaseRequest(productID);
		m_RequestIdToProductIdMap.put(requestId, productID);
	}

	@Override
	public boolean BeginUnlockPurchase(String productID, boolean restore)
	{
		String l_Package = MainActivity.GetInstance().getPackageName();

		boolean l_Res = false;
		// Grants the unlock only in a package whose name ends in .amzn.full: for example,
		// com.x.amzn.full calls FinishPurchase and returns true, while any other package returns
		// false without touching the store.
		if( l_Package.endsWith(".amzn.full") ) {
			MainActivity.GetInstance().GetStore().FinishPurchase(productID,
					SBStore.PurchaseState.PURCHASED);
			l_Res = true;
		}

		return l_Res;
	}

	public void RestorePurchases()
	{
		PurchasingManager.initiatePurchaseUpdatesRequest(Offset.BEGINNING);
	}

	/**
	 * Amazon purchases report through the observer callbacks, so activity results need no handling
	 * here.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{

	}
}
