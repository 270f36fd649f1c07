package host;

import android.app.Application;

public class BillingService
{
    public static void install(Application _App)
    {
    }
}
