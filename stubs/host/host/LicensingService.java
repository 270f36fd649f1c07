// Stand-in for the Play licensing service (a licence server): prints each request and always
// answers NOT_LICENSED, with the request's nonce and package in the signed data and no signature.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.RemoteException;

import com.android.vending.licensing.ILicenseResultListener;
import com.android.vending.licensing.ILicensingService;

public class LicensingService extends ILicensingService.Stub
{
    public static final int NOT_LICENSED = 1;

    @Override
    public void checkLicense(long _Nonce, String _PackageName, ILicenseResultListener _Listener) throws RemoteException
    {
        System.out.println("LicensingService.checkLicense[" + _Nonce + ", " + _PackageName + "]");
        // Unlike the Play licensing server, this answer is unsigned and always NOT_LICENSED.
        _Listener.verifyLicense(NOT_LICENSED, NOT_LICENSED + "|" + _Nonce + "|" + _PackageName, null);
    }

    // Connects the app's binding of the licensing service to this stand-in.
    public static void install(Application _App)
    {
        Intent l_Intent = new Intent("com.android.vending.licensing.ILicensingService").setPackage("com.android.vending");
        shadowOf(_App).setComponentNameAndServiceForBindServiceForIntent(l_Intent,
                new ComponentName("com.android.vending", LicensingService.class.getName()), new LicensingService());
    }
}
