// Stand-in for Amazon IAP: hears that an answer is ready (NOTIFY) and has it delivered.
package com.amazon.inapp.purchasing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ResponseReceiver extends BroadcastReceiver
{
    public void onReceive(Context _Context, Intent _Intent)
    {
        PurchasingManager.deliver();
    }
}
