/*
 * Asks the Play licensing service about the app and turns its answer into a downloader state.
 * getExpansionFiles binds the service and waits up to 15 seconds for the binder on m_Answers. It
 * then calls checkLicense with a random nonce and the package name, and waits up to 15 seconds
 * more for the response code on the same queue. A failed bind, a missing binder, a timeout or a
 * RemoteException give 16; a response code that arrives is logged and gives 15.
 */
package com.g5e;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.licensing.ILicenseResultListener;
import com.android.vending.licensing.ILicensingService;

import java.security.SecureRandom;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

// The expansion files of the Google builds come with the app's licence from the Play licensing
// service, which the app binds.
public class GoogleExpansionPolicy implements IExpansionPolicy
{
    private final Context m_Context;
    // The service's binder (or this queue when none came), then its answer's response code.
    private final BlockingQueue<Object> m_Answers = new LinkedBlockingQueue<Object>();

    public GoogleExpansionPolicy(Context _Context)
    {
        m_Context = _Context;
    }

    @Override
    public int getExpansionFiles(List<ExpansionFile> _Files) throws InterruptedException
    {
        ServiceConnection l_Connection = new ServiceConnection()
        {
            @Override
            public void onServiceConnected(ComponentName _Name, IBinder _Service)
            {
                // A null binder still wakes the waiting thread: the queue itself goes in, the
                // instanceof check rejects it, and the wait ends at once with 16 rather than after
                // the full timeout.
                m_Answers.add(_Service != null ? _Service : m_Answers);
            }

            @Override
            public void onServiceDisconnected(ComponentName _Name)
            {
            }
        };
        Intent l_Intent = new Intent("com.android.vending.licensing.ILicensingService").setPackage("com.android.vending");
        // No binding was made, so there is nothing to unbind; this return comes before the try for
        // that reason.
        if (!m_Context.bindService(l_Intent, l_Connection, Context.BIND_AUTO_CREATE))
            return 16;
        try
        {
            // Blocks the downloader's thread until onServiceConnected runs on the main thread;
            // after 15 seconds poll returns null, which also fails the instanceof check.
            Object l_Binder = m_Answers.poll(15, TimeUnit.SECONDS);
            if (!(l_Binder instanceof IBinder))
                return 16;
            ILicensingService.Stub.asInterface((IBinder) l_Binder).checkLicense(new SecureRandom().nextLong(),
                    m_Context.getPackageName(), new ILicenseResultListener.Stub()
            {
                @Override
                public void verifyLicense(int _ResponseCode, String _SignedData, String _Signature)
                {
                    // Runs on a binder thread; the boxed Integer is what the second poll waits
                    // for.
                    m_Answers.add(_ResponseCode);
                }
            });
            Object l_Code = m_Answers.poll(15, TimeUnit.SECONDS);
            if (l_Code == null)
                return 16;
            Log.i("g5launcher", "licence response " + l_Code);
            // The app holds no key to verify a signed answer with, so every answer is a refusal.
            return 15;
        }
        catch (RemoteException e)
        {
            System.err.println(e);
            return 16;
        }
        finally
        {
            // Runs on each path after a successful bind, including timeouts and an
            // InterruptedException from poll.
            m_Context.unbindService(l_Connection);
        }
    }
}
