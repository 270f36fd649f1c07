// Stand-in for Amazon IAP: the observer that PurchasingManager answers.
package com.amazon.inapp.purchasing;

import android.content.Context;

public class BasePurchasingObserver
{
    Context m_Context;

    public BasePurchasingObserver(Context _Context)
    {
        m_Context = _Context;
    }

    public void onPurchaseResponse(PurchaseResponse _Response)
    {
    }

    public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse _Response)
    {
    }

    public void onGetUserIdResponse(GetUserIdResponse _Response)
    {
    }
}
