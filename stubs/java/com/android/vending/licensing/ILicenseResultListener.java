// Stand-in for the binder interface through which the Play licensing service answers (in-process).
package com.android.vending.licensing;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ILicenseResultListener extends IInterface
{
    void verifyLicense(int responseCode, String signedData, String signature) throws RemoteException;

    abstract class Stub extends Binder implements ILicenseResultListener
    {
        @Override
        public IBinder asBinder()
        {
            return this;
        }
    }
}
