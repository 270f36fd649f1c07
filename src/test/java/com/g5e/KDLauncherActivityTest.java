/*
 * Robolectric tests of the launcher activity: handing off to the game, the refused-licence error,
 * a denied storage permission, and asset-list parsing and file-size checks. The helpers build on
 * one another: start launches and grants storage through permit, await drives the main looper
 * until a condition holds, and awaitFatal waits on it for a given error message.
 */
package com.g5e;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.DialogInterface.*;
import static android.content.pm.PackageManager.*;
import static com.g5e.ExpansionDownloader.*;
import static host.Device.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog;

import android.app.AlertDialog;
import android.provider.Settings;
import host.*;
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
public class KDLauncherActivityTest
{
    // Started by a new user who grants storage access.
    static KDLauncherActivity start()
    {
        var a = (KDLauncherActivity) launch().get();
        // An activity started at this point is the permission request, and reading it also takes
        // it off the queue, so later checks see only what the launcher starts afterwards.
        if (shadowOf(app()).getNextStartedActivity() != null)
        {
            shadowOf(app()).grantPermissions(WRITE_EXTERNAL_STORAGE);
            permit(a, PERMISSION_GRANTED);
        }
        return a;
    }

    static void permit(KDLauncherActivity a, int _Result)
    {
        answerPermissions(a, 19229, new String[] { WRITE_EXTERNAL_STORAGE }, _Result);
    }

    static void await(BooleanSupplier _Done) throws Exception
    {
        // At most 3000 rounds of 5 ms of looper time plus 5 ms of real sleep, about 15 s in all,
        // so work on other threads can finish; the assert then fails if the condition still does
        // not hold.
        for (int i = 0; i < 3000 && !_Done.getAsBoolean(); i++)
        {
            idle(5);
            Thread.sleep(5);
        }
        assertTrue(_Done.getAsBoolean());
    }

    static AlertDialog awaitFatal(KDLauncherActivity a, int _Text) throws Exception
    {
        await(() -> getLatestAlertDialog() != null && a.getString(_Text).equals(shadowOf(getLatestAlertDialog()).getMessage()));
        // Visibility 8 is View.GONE: on a fatal error the layout is hidden while the dialog shows.
        assertTrue(getLatestAlertDialog().isShowing() && a.getAbsoluteLayout().getVisibility() == 8);
        return getLatestAlertDialog();
    }

    @Test
    public void launchesTheGame() throws Exception
    {
        placeExpansionFiles();
        launch();
        idle(400);
        // Nothing has started after 400 ms of clock time, but the game has by 500 ms.
        assertNull(shadowOf(app()).peekNextStartedActivity());
        idle(100);
        var g = shadowOf(app()).getNextStartedActivity();
        assertEquals("com.bravilor.inbetween.MainActivity", g.getComponent().getClassName());
        assertEquals(getSaveFilePath(app()) + "/main.1.com.bravilor.inbetween.obb", g.getStringExtra("KD_OBB_PATH"));
    }

    @Test
    public void licenceRefused() throws Exception
    {
        LicensingService.install(app());
        var a = start();
        awaitFatal(a, R.string.state_failed_unlicensed).getButton(BUTTON_POSITIVE).performClick();
        idle(0);
        assertTrue(a.isFinishing());
    }

    @Test
    public void refusedPermission() throws Exception
    {
        var a = (KDLauncherActivity) launch().get();
        for (int i = 0; i < 2; i++)
        {
            // rationale: OK asks again; none: the settings button opens the settings, finishes
            shadowOf(app()).clearNextStartedActivities();
            shadowOf(a.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, i == 0);
            permit(a, PERMISSION_DENIED);
            var d = getLatestAlertDialog();
            assertEquals(a.getString(R.string.text_denied_permission, "Game"), shadowOf(d).getMessage());
            d.getButton(i == 0 ? BUTTON_POSITIVE : BUTTON_NEUTRAL).performClick();
            idle(0);
            var n = shadowOf(app()).getNextStartedActivity();
            // The permission request intent has no data, so the concatenation gives the text null;
            // the settings intent carries a package URI.
            assertEquals(i == 0 ? ACTION_REQUEST_PERMISSIONS + null
                    : Settings.ACTION_APPLICATION_DETAILS_SETTINGS + "package:" + a.getPackageName(), n.getAction() + n.getData());
            assertEquals(i == 1, a.isFinishing());
        }
    }

    @Test
    public void manifestLinesAndFileSizes() throws Exception
    {
        List l = new ArrayList();
        // Lines are read until one fails: " 12 /a.obb " gives size 12 and file a.obb, "7x/b/c"
        // gives 7 and b/c, then "bad" throws, leaving the two earlier entries in l and "/d"
        // unread.
        assertThrows(StringIndexOutOfBoundsException.class,
                () -> KDLauncherActivity.readAssetDescriptors(l, new StringReader(" 12 /a.obb \n7x/b/c\nbad\n/d")));
        assertEquals("[AssetDescriptor [file=a.obb, size=12], AssetDescriptor [file=b/c, size=7]]", l.toString());
        new File(getSaveFilePath(app())).mkdirs();
        Files.write(Paths.get(getSaveFilePath(app()), "x"), new byte[2]);
        assertFalse(doesFileExist(app(), "x", 3, false));
        assertTrue(doesFileExist(app(), "x", 2, false));
        // With the last flag true and a wrong size the file is removed, so the exact-size check
        // right after fails too.
        assertFalse(doesFileExist(app(), "x", 3, true) || doesFileExist(app(), "x", 2, false));
    }
}
