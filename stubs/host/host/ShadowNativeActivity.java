// Stand-in for the native game's host: NativeActivity.onCreate loads the game's native code, which is
// not here (and under Robolectric it throws). This shadow runs only Activity.onCreate, so MainActivity
// starts, pauses, resumes, stops and is destroyed like any activity.
package host;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.NativeActivity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@Implements(NativeActivity.class)
public class ShadowNativeActivity extends ShadowActivity
{
    @RealObject NativeActivity m_Real;

    @Implementation
    protected void onCreate(Bundle _SavedInstanceState)
    {
        reflector(ActivityReflector.class, m_Real).onCreate(_SavedInstanceState);
    }

    /**
     * Empty; NativeActivity here reports the content bounds to native code.
     */
    @Implementation
    protected void onGlobalLayout()
    {
    }

    @ForType(Activity.class)
    interface ActivityReflector
    {
        @Direct
        void onCreate(Bundle _SavedInstanceState);
    }
}
