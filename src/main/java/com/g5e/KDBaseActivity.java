/*
 * Base activity that fills its window with one AbsoluteLayout for subclasses to place views in,
 * reads this activity's manifest meta-data on demand, and checks permission results.
 */
package com.g5e;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.AbsoluteLayout;

public class KDBaseActivity extends Activity
{
    /**
     * Tied to the main looper, so work posted from other threads runs on the UI thread.
     */
    protected final Handler m_Handler = new Handler(Looper.getMainLooper());
    private AbsoluteLayout m_AbsoluteLayout;

    @Override
    protected void onCreate(Bundle _SavedInstanceState)
    {
        super.onCreate(_SavedInstanceState);
        m_AbsoluteLayout = new AbsoluteLayout(this);
        setContentView(m_AbsoluteLayout);
    }

    public AbsoluteLayout getAbsoluteLayout()
    {
        return m_AbsoluteLayout;
    }

    // This activity's manifest meta-data.
    private Bundle getMetaData()
    {
        try
        {
            return getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA).metaData;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            // Rethrown unchecked so the meta-data getters declare no exception.
            throw new RuntimeException(e);
        }
    }

    public String getMetaDataString(String _Name)
    {
        return getMetaData().getString(_Name);
    }

    public int getMetaDataInt(String _Name)
    {
        // Bundle.getInt gives 0 for a missing key or a value of another type.
        return getMetaData().getInt(_Name);
    }

    // An empty result (a request cut short) grants nothing.
    public boolean verifyPermissions(int[] _GrantResults)
    {
        if (_GrantResults.length == 0)
            return false;
        for (int l_Result : _GrantResults)
        {
            // One denial fails the whole request: {GRANTED, DENIED} gives false.
            if (l_Result != PackageManager.PERMISSION_GRANTED)
                return false;
        }
        return true;
    }
}
