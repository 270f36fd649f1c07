// Stand-in for the Pushwoosh SDK's PushManager (a push service, not rebuilt): keeps each app's
// registration and the tags sent for it, and prints them.
package com.arellomobile.android.push;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class PushManager
{
    // By app package: the registered app id and sender id, and the tags sent
    public static final Map<String, String> registrations = new HashMap<String, String>();
    public static final Map<String, Map<String, Object>> tags = new HashMap<String, Map<String, Object>>();

    final String m_AppId;
    final String m_SenderId;

    public PushManager(Context _Context, String _AppId, String _SenderId)
    {
        m_AppId = _AppId;
        m_SenderId = _SenderId;
    }

    public void onStartup(Context _Context)
    {
        registrations.put(_Context.getPackageName(), m_AppId + " " + m_SenderId);
        System.out.println("[Pushwoosh] registered " + _Context.getPackageName() + ": " + m_AppId + " " + m_SenderId);
    }

    /**
     * The listener is ignored; Pushwoosh reports the result to it.
     */
    public static void sendTags(Context _Context, Map<String, Object> _Tags, Object _Listener)
    {
        String l_App = _Context.getPackageName();
        if (!tags.containsKey(l_App))
            tags.put(l_App, new HashMap<String, Object>());
        tags.get(l_App).putAll(_Tags);
        System.out.println("[Pushwoosh] tags of " + l_App + ": " + tags.get(l_App));
    }
}
