/*
 * Common contract for the store back ends: start a purchase or unlock, restore purchases, forward
 * activity results, and release resources.
 */
package com.bravilor.inbetween;

import android.content.Intent;

interface BaseStoreProvider
{
	abstract public void BeginPurchase(String productID);
	abstract public boolean BeginUnlockPurchase( String productID, boolean restore );
    abstract public void RestorePurchases();
	abstract public void onActivityResult(int requestCode, int resultCode, Intent data);
	abstract public void destroy();
}
