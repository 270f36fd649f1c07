package com.g5e;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class KDNativeContext
{
    /**
     * Has the same parameters as Activity.onActivityResult, so the activity can pass its arguments
     * straight through.
     */
    public interface OnResultListener
    {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    // Work that must run on the main thread, such as changes to the listener list.
    public static final Handler dispatchMainQueue = new Handler(Looper.getMainLooper());

    // The listeners that want the activity's results; the activity hands each result to all of them.
    public final List<OnResultListener> onResultListeners = new ArrayList<OnResultListener>();

    final Activity m_Activity;

    public KDNativeContext(Activity _Activity)
    {
        m_Activity = _Activity;
    }

    /**
     * The native side receives this context here. Java code that asks for it later gets this
     * instance back.
     */
    public void start()
    {
        kdNativeStart();
    }

    // Hands this context to the native side, which gives it back to Java code that asks for it.
    native void kdNativeStart();
}
