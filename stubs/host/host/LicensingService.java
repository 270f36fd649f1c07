package host;

import android.app.Application;

public class LicensingService
{
    public static void install(Application _App)
    {
    }
}
