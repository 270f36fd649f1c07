// Stand-in for the native game (libxpromo, libbass, libgame), which is not here: it receives the
// app's native calls, prints each one with its arguments and keeps them in calls for the tests.
// StoreEndPurchase answers that the product was delivered; the native context that KDNativeContext
// hands over is kept and given back to FyberBloatware.kdActivityNativeContext().
package host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

public class NativeGame
{
    public static final List<String> calls = new ArrayList<String>();
    static Object m_Context;

    static synchronized void call(String _Name, Object... _Args)
    {
        String l_Call = _Name + Arrays.toString(_Args);
        System.out.println("[native] " + l_Call);
        calls.add(l_Call);
    }

    @Implements(className = "com.bravilor.inbetween.SBStore", isInAndroidSdk = false)
    public static class Store
    {
        @Implementation
        protected static boolean StoreEndPurchase(String _PurchaseID, int _State)
        {
            call("StoreEndPurchase", _PurchaseID, _State);
            return true;
        }
    }

    @Implements(className = "com.bravilor.inbetween.SBFacebook", isInAndroidSdk = false)
    public static class Facebook
    {
        @Implementation
        protected static void NativeLoginCallback(int _ResultCode)
        {
            call("NativeLoginCallback", _ResultCode);
        }

        @Implementation
        protected static void NativeLogoutCallback(int _ResultCode)
        {
            call("NativeLogoutCallback", _ResultCode);
        }

        @Implementation
        protected static void NativeDialogCallback(int _ResultCode)
        {
            call("NativeDialogCallback", _ResultCode);
        }
    }

    @Implements(className = "com.g5e.xpromo.FyberBloatware", isInAndroidSdk = false)
    public static class Fyber
    {
        @Implementation
        protected void onOfferEvent(int _EventType, String _OfferID, String _Json)
        {
            call("onOfferEvent", _EventType, _OfferID, _Json);
        }

        @Implementation
        protected static Object kdActivityNativeContext()
        {
            return m_Context;
        }
    }

    @Implements(className = "com.g5e.xpromo.PushwooshBloatware", isInAndroidSdk = false)
    public static class Pushwoosh
    {
        @Implementation
        protected void gotHardwareID(String _HardwareID)
        {
            call("gotHardwareID", _HardwareID);
        }
    }

    @Implements(className = "com.g5e.xpromo.SwrveBloatware", isInAndroidSdk = false)
    public static class Swrve
    {
        @Implementation
        protected void onEvent(String _OfferId, String _Action)
        {
            call("onEvent", _OfferId, _Action);
        }
    }

    @Implements(className = "com.g5e.KDNativeContext", isInAndroidSdk = false)
    public static class Context
    {
        @RealObject Object m_Real;

        @Implementation
        protected void kdNativeStart()
        {
            m_Context = m_Real;
            call("kdNativeStart", m_Real.getClass().getSimpleName());
        }
    }
}
