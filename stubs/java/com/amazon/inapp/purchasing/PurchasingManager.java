// Stand-in for Amazon IAP: answers the observer later (NOTIFY broadcast to ResponseReceiver).
// Unpaid: a purchase FAILS, no receipts, unless a test set one owned.
package com.amazon.inapp.purchasing;

import android.content.Intent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PurchasingManager
{
    static BasePurchasingObserver s_Observer;
    static List<String> s_Owned = new ArrayList<String>();
    static List<Object> s_Answers = Collections.synchronizedList(new ArrayList<Object>());
    static int s_LastRequestId;

    // A new session: the account owns nothing, no answers wait
    public static void registerObserver(BasePurchasingObserver _Observer)
    {
        s_Observer = _Observer;
        s_Owned.clear();
        s_Answers.clear();
    }

    // For tests only: the account owns _Sku
    public static void setOwned(String _Sku)
    {
        s_Owned.add(_Sku);
    }

    public static String initiatePurchaseRequest(String _Sku)
    {
        String l_RequestId = String.valueOf(++s_LastRequestId);
        boolean l_Owned = s_Owned.contains(_Sku);
        System.out.println("[amazon iap] purchase " + _Sku + ", owned: " + l_Owned);
        // Amazon's purchase request shows its own purchase screen and waits for the user, but this
        // stub gives its answer at once with no user step.
        answer(new PurchaseResponse(l_RequestId, l_Owned ? new Receipt(_Sku) : null, l_Owned ?
                PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL : PurchaseResponse.PurchaseRequestStatus.FAILED));
        return l_RequestId;
    }

    public static String initiatePurchaseUpdatesRequest(Offset _Offset)
    {
        List<Receipt> l_Receipts = new ArrayList<Receipt>();
        for (String l_Sku : s_Owned)
            l_Receipts.add(new Receipt(l_Sku));
        System.out.println("[amazon iap] owned: " + s_Owned);
        answer(new PurchaseUpdatesResponse(l_Receipts, _Offset));
        return String.valueOf(++s_LastRequestId);
    }

    static void answer(Object _Response)
    {
        s_Answers.add(_Response);
        s_Observer.m_Context.sendBroadcast(new Intent("com.amazon.inapp.purchasing.NOTIFY"));
    }

    static void deliver()
    {
        if (s_Answers.isEmpty())
            return;
        Object l_Answer = s_Answers.remove(0);
        if (l_Answer instanceof PurchaseResponse)
            s_Observer.onPurchaseResponse((PurchaseResponse) l_Answer);
        else
            s_Observer.onPurchaseUpdatesResponse((PurchaseUpdatesResponse) l_Answer);
    }
}
