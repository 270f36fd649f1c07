// Stand-in for the Play billing service (API 3): billing supported, owns only what a test set owned
// (unsigned: no key here); the buy screen comes back canceled by the user.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

public class BillingService extends IInAppBillingService.Stub
{
    static BillingService s_Installed;
    final ArrayList<String> m_Owned = new ArrayList<String>();
    String m_Buying;

    public static void install(Application _App)
    {
        s_Installed = new BillingService();
        shadowOf(_App).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "BillingService"), s_Installed);
    }

    // For tests only: the account owns _Sku
    public static void setOwned(String _Sku)
    {
        s_Installed.m_Owned.add(_Sku);
    }

    // The user cancels the buy screen _Activity started last: gives its sku (null: none)
    public static String cancelBuy(Activity _Activity)
    {
        String l_Sku = s_Installed.m_Buying;
        s_Installed.m_Buying = null;
        if (l_Sku != null)
            shadowOf(_Activity).callOnActivityResult(shadowOf(_Activity).getLastIntentSenderRequest().requestCode,
                    Activity.RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 1));
        return l_Sku;
    }

    public int isBillingSupported(int _ApiVersion, String _PackageName, String _Type)
    {
        return _ApiVersion == 3 ? 0 : 3;
    }

    /**
     * Every owned sku comes back in one answer whatever _Type is, each with an empty signature;
     * the Play service lists in-app items and subscriptions apart, can page with a continuation
     * token, and signs each purchase's data.
     */
    public Bundle getPurchases(int _ApiVersion, String _PackageName, String _Type, String _ContinuationToken)
    {
        System.out.println("[billing] owned: " + m_Owned);
        ArrayList<String> l_Data = new ArrayList<String>(), l_Signatures = new ArrayList<String>();
        for (String l_Sku : m_Owned)
        {
            l_Data.add("{\"productId\":\"" + l_Sku + "\"}");
            l_Signatures.add("");
        }
        Bundle l_Answer = new Bundle();
        l_Answer.putInt("RESPONSE_CODE", 0);
        l_Answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", l_Data);
        l_Answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", l_Signatures);
        return l_Answer;
    }

    public Bundle getBuyIntent(int _ApiVersion, String _PackageName, String _Sku, String _Type, String _DeveloperPayload)
    {
        System.out.println("[billing] buy " + _Sku + ", payload " + _DeveloperPayload);
        m_Buying = _Sku;
        Bundle l_Answer = new Bundle();
        l_Answer.putInt("RESPONSE_CODE", 0);
        l_Answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(Device.app(), 0,
                new Intent("com.android.vending.billing.PURCHASE").putExtra("sku", _Sku), PendingIntent.FLAG_IMMUTABLE));
        return l_Answer;
    }
}
