/*
 * Runs Google Play billing through IabHelper for the store interface. Each BeginPurchase and
 * RestorePurchases call builds a fresh helper with PrepareHelper, blocks until its setup reports
 * back, queries the inventory synchronously, and disposes the helper with DropHelper when its flow
 * ends. A launched purchase flow keeps the helper alive until the finish listener runs, which is
 * why onActivityResult forwards results only while mHelper is set. The progress dialog shown at
 * the start is hidden on every exit path.
 */
package com.bravilor.inbetween;

import android.content.Intent;
import android.util.Log;

import com.bravilor.util.IabException;
import com.bravilor.util.IabHelper;
import com.bravilor.util.IabResult;
import com.bravilor.util.Inventory;
import com.bravilor.util.Purchase;

import java.util.ArrayList;

class GoogleStoreProvider implements BaseStoreProvider
{
	// Debug tag, for logging
	final static String TAG = "Google Store";

	// (arbitrary) request code for the purchase flow
	static final int RC_REQUEST = 10001;

	// The helper object
	IabHelper mHelper;

	static final String STORE_PUBLIC_KEY_GIVE = "YOUR_GOOGLE_PLAY_PUBLIC_KEY_GIVEAWAY";
	static final String STORE_PUBLIC_KEY = "YOUR_GOOGLE_PLAY_PUBLIC_KEY";
	/**
	 * Sent with every purchase flow and compared by verifyDeveloperPayload to accept a finished
	 * purchase.
	 */
	static final String DEVELOPER_PAYLOAD = "SBSTOREPAYLOAD";

	public GoogleStoreProvider()
	{
		// Static handle to the live provider, cleared again by destroy.
		m_Instance = this;

		// The giveaway key is used when the package name ends in .giveaway.full, and any other
		// package uses STORE_PUBLIC_KEY; PrepareHelper makes the same choice.
		mHelper = new IabHelper(MainActivity.GetInstance(),
				MainActivity.GetInstance().getPackageName().endsWith(".giveaway.full") ?
				STORE_PUBLIC_KEY_GIVE : STORE_PUBLIC_KEY);
		mHelper.enableDebugLogging(false);
	}

	public boolean PrepareHelper()
	{
		// Both flags are reset before a new setup so that an earlier helper's result cannot end
		// this wait.
		m_IsHelperReady = false;
		m_IsHelperFailed = false;
		
		mHelper = new IabHelper(MainActivity.GetInstance(),
				MainActivity.GetInstance().getPackageName().endsWith(".giveaway.full") ?
				STORE_PUBLIC_KEY_GIVE : STORE_PUBLIC_KEY);
		mHelper.enableDebugLogging(false);
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener()
		{
			public void onIabSetupFinished(IabResult result)
			{
				if( !result.isSuccess() ) {
					m_IsHelperFailed = true;
					return;
				}

				m_IsHelperReady = true;
			}
		});
		
		// wait until setup reports success or failure
		while( !m_IsHelperReady )
		{
			// Spins until the setup listener sets one of the two flags; a failure returns false,
			// and success leaves the loop and returns true.
			if( m_IsHelperFailed )
				return false;
			try
			{
				Thread.sleep(0);
			} catch( InterruptedException l_Exc )
			{
				Log.e("BILLING_DEBUG", "speep interrupted");
			}
		}

		return true;
	}

	public void DropHelper()
	{
		if (mHelper != null)
		{
			mHelper.dispose();
			// Nulling the helper lets the purchase listener and onActivityResult see that the flow
			// is over, and it makes a second call do nothing.
			mHelper = null;
		}
	}

	boolean verifyDeveloperPayload(Purchase p)
	{
		// A purchase is accepted only if its payload equals DEVELOPER_PAYLOAD exactly.
		return p.getDeveloperPayload().equals(DEVELOPER_PAYLOAD);
	}

	protected static GoogleStoreProvider m_Instance = null;
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (mHelper != null) mHelper.handleActivityResult(requestCode, resultCode, data);
	}

	public void destroy()
	{
		DropHelper();
		m_Instance = null;
	}

	boolean m_IsHelperReady;
	boolean m_IsHelperFailed;
	
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) 
		{
			MainActivity.HideProgressDialog();
			// The helper may already have been dropped, for example by destroy, and then the
			// result is ignored once the dialog is hidden.
			if( mHelper == null )
				return;

			if( result.isFailure() ) {
				// A user cancel drops the helper without an alert; any other failure alerts first.
				if( result.getResponse() != IabHelper.IABHELPER_USER_CANCELLED )
					MainActivity.ShowAlert("Billing", "Error purchasing: check your internet connection");
				DropHelper();
				return;
			}
			if( !verifyDeveloperPayload(purchase) ) {
				MainActivity.ShowAlert("Billing", "Error purchasing. Authenticity verification failed.");
				DropHelper();
				return;
			}

			MainActivity.ShowAlert("Billing", "Your purchase was successfull");
			// Only a verified purchase reaches the store, and every outcome of this listener ends
			// by disposing the helper.
			MainActivity.GetInstance().GetStore().FinishPurchase(purchase.getSku(), SBStore.PurchaseState.PURCHASED);
			DropHelper();
		}
	};
	
	public void BeginPurchase(String productID)
	{
		MainActivity.ShowProgressDialog("Please wait");
		if (!PrepareHelper())
		{
			MainActivity.ShowAlert("Billing", "Problem setting up in-app billing: check login");
			MainActivity.HideProgressDialog();
			return;
		}
		if( mHelper == null )
		{
			MainActivity.HideProgressDialog();
			return;
		}
		
		Inventory l_Inventory = null;
		try {
			l_Inventory = mHelper.queryInventory(true, null);
		} catch (IabException e) {
			MainActivity.HideProgressDialog();
			MainActivity.ShowAlert("Billing", "Error purchasing: check your internet connection");
			DropHelper();
			return;
		}
		MainActivity.HideProgressDialog();
		if (l_Inventory == null)
		{
			DropHelper();
			return;
		}
		
		ArrayList<String> OwnedItems = l_Inventory.getAllOwnedSkus();
		// Any owned SKU blocks the purchase, not only productID: owning a and then buying b still
		// reports that the item is already owned.
		if (OwnedItems.size() != 0)
		{
			MainActivity.ShowAlert("Billing", "You already own this item");
			DropHelper();
			return;
		}

		// The helper is not dropped here; the finish listener drops it once the result with
		// RC_REQUEST arrives through onActivityResult.
		mHelper.launchPurchaseFlow(MainActivity.GetInstance(), productID, RC_REQUEST, mPurchaseFinishedListener, DEVELOPER_PAYLOAD);
	}
	
	@Override
	public boolean BeginUnlockPurchase(String productID, boolean restore)
	{
		// Unlocks are granted without contacting Google Play and always return true; restore is
		// not read.
		MainActivity.GetInstance().GetStore().FinishPurchase(productID, SBStore.PurchaseState.PURCHASED);
		return true;
	}


	public void RestorePurchases()
	{
		MainActivity.ShowProgressDialog("Please wait");
		if (!PrepareHelper())
		{
			MainActivity.ShowAlert("Billing", "Problem setting up in-app billing: check login");
			MainActivity.HideProgressDialog();
			return;
		}
		if( mHelper == null )
		{
			MainActivity.HideProgressDialog();
			return;
		}
		
		Inventory l_Inventory = null;
		try {
			l_Inventory = mHelper.queryInventory(true, null);
		} catch (IabException e) {
			MainActivity.HideProgressDialog();
			// Unlike BeginPurchase, this alert includes the IabResult of the failed query.
			MainActivity.ShowAlert("Billing", "Purchase failed: "+ e.getResult());
			DropHelper();
			return;
		}
		
		MainActivity.HideProgressDialog();
		if (l_Inventory == null)
			return;
		ArrayList<String> OwnedItems = l_Inventory.getAllOwnedSkus();
		if (OwnedItems.size() == 0)
		{
			MainActivity.ShowAlert("Billing", "No records found");
			DropHelper();
			return;
		}
                
		// Each owned SKU is reported as purchased, so a restore with two owned items calls
		// FinishPurchase twice.
		for (String item : OwnedItems)
		{
			MainActivity.GetInstance().GetStore().FinishPurchase(item, SBStore.PurchaseState.PURCHASED);
		}
		
		DropHelper();
	}
}
