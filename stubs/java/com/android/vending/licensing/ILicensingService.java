// Stand-in for the Play licensing service's binder interface (an in-process Binder, no marshalling).
package com.android.vending.licensing;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ILicensingService extends IInterface
{
    void checkLicense(long nonce, String packageName, ILicenseResultListener listener) throws RemoteException;

    abstract class Stub extends Binder implements ILicensingService
    {
        public Stub()
        {
            attachInterface(this, ILicensingService.class.getName());
        }

        public static ILicensingService asInterface(IBinder _Binder)
        {
            // A binder from another process gives null here, where generated AIDL code would wrap
            // it in a proxy.
            return _Binder == null ? null : (ILicensingService) _Binder.queryLocalInterface(ILicensingService.class.getName());
        }

        @Override
        public IBinder asBinder()
        {
            return this;
        }
    }
}
