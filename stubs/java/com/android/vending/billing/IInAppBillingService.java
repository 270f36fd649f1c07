// Stand-in for the Play billing service's interface (API 3), the calls IabHelper makes; in-process only.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface
{
    int isBillingSupported(int _ApiVersion, String _PackageName, String _Type) throws RemoteException;

    Bundle getPurchases(int _ApiVersion, String _PackageName, String _Type, String _ContinuationToken) throws RemoteException;

    Bundle getBuyIntent(int _ApiVersion, String _PackageName, String _Sku, String _Type, String _DeveloperPayload) throws RemoteException;

    abstract class Stub extends Binder implements IInAppBillingService
    {
        static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

        public Stub()
        {
            attachInterface(this, DESCRIPTOR);
        }

        public static IInAppBillingService asInterface(IBinder _Binder)
        {
            // Generated AIDL code wraps a binder from another process in a proxy, but this stub
            // gives null for such a binder.
            return _Binder == null ? null : (IInAppBillingService) _Binder.queryLocalInterface(DESCRIPTOR);
        }

        public IBinder asBinder()
        {
            return this;
        }
    }
}
