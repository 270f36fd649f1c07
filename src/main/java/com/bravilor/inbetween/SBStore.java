/*
 * Picks one store provider from the package name and forwards each purchase, restore, teardown and
 * activity-result call to it. FinishPurchase reports the outcome to native code as the purchase
 * state's ordinal.
 */
package com.bravilor.inbetween;

import android.content.Intent;

class SBStore
{
    // Purchase state
    enum PurchaseState
    {
        /**
         * The ordinal is sent to native code, so the order matters: PURCHASED is 0, CANCELED 1,
         * REFUNDED 2.
         */
        PURCHASED, CANCELED, REFUNDED
    }

    // Private members
    private BaseStoreProvider m_StoreProvider;

    // Construction && destruction
    SBStore()
    {
        // According to package ID select store provider
        if (MainActivity.GetInstance().getPackageName().contains(".amzn"))
        {
            // Any package name containing ".amzn", not only one ending with it, selects the Amazon
            // provider.
            m_StoreProvider = new AmazonStoreProvider();
        }
        else
        {
            m_StoreProvider = new GoogleStoreProvider();
        }
    }

    // Public methods
    public void DestroyStore()
    {
        m_StoreProvider.destroy();
    }

    public void BeginPurchase(String _PurchaseID)
    {
        m_StoreProvider.BeginPurchase(_PurchaseID);
    }

    public boolean BeginUnlockPurchase(String _PurchaseID, boolean _Restore)
    {
        return m_StoreProvider.BeginUnlockPurchase(_PurchaseID, _Restore);
    }

    public void RestorePurchases()
    {
        m_StoreProvider.RestorePurchases();
    }

    public boolean FinishPurchase(String _PurchaseID, PurchaseState _State)
    {
        // For example, CANCELED is passed as 1; the native result is returned unchanged.
        return StoreEndPurchase(_PurchaseID, _State.ordinal());
    }

    public void onActivityResult(int _RequestCode, int _ResultCode, Intent _Data)
    {
        m_StoreProvider.onActivityResult(_RequestCode, _ResultCode, _Data);
    }

    // Native calls
    static native boolean StoreEndPurchase(String _PurchaseID, int _State);
}
