// Stand-in for Amazon GameCircle's AmazonGamesClient (a sign-in service, not rebuilt): initialize
// answers onServiceReady on the main thread with a client, whose achievements client keeps progress.
package com.amazon.ags.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.amazon.ags.api.achievements.AchievementsClient;

import java.util.EnumSet;

public class AmazonGamesClient
{
    final AchievementsClient m_Achievements = new AchievementsClient();

    public static void initialize(Activity _Activity, final AmazonGamesCallback _Callback, EnumSet<AmazonGamesFeature> _Features)
    {
        System.out.println("[GameCircle] initialize " + _Activity.getPackageName() + " " + _Features);
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                // Always ready; GameCircle may answer onServiceNotReady.
                _Callback.onServiceReady(new AmazonGamesClient());
            }
        });
    }

    public AchievementsClient getAchievementsClient()
    {
        return m_Achievements;
    }
}
