// Stand-in for Amazon GameCircle's AchievementsClient: keeps each achievement's progress (0-100)
// and prints it in place of the overlay.
package com.amazon.ags.api.achievements;

import com.amazon.ags.api.AGResponseHandle;

import java.util.LinkedHashMap;
import java.util.Map;

public class AchievementsClient
{
    // Progress in percent by achievement id
    public final Map<String, Float> progress = new LinkedHashMap<String, Float>();

    public AGResponseHandle<UpdateProgressResponse> updateProgress(String _Id, float _Percent)
    {
        boolean l_IsError = _Id == null || _Id.isEmpty() || !(_Percent >= 0 && _Percent <= 100);
        if (!l_IsError)
            progress.put(_Id, _Percent);
        return new AGResponseHandle<UpdateProgressResponse>(new UpdateProgressResponse(l_IsError));
    }

    public void showAchievementsOverlay()
    {
        System.out.println("[GameCircle] achievements " + progress);
    }
}
