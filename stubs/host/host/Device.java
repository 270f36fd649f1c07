// Stand-in for the device that the app runs on (Robolectric is the host here): starts the launcher
// from the LAUNCHER intent, grants what the user allows, starts each activity that the app starts
// next, and connects the app's service bindings to the stand-ins of the Play services.
// Its main is the start command: it runs the app from its launcher and prints what shows.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.g5e.ExpansionDownloader;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;

public class Device
{
    public static Application app()
    {
        return RuntimeEnvironment.getApplication();
    }

    // Runs what is due on the main thread, then lets the clock go on by _Millis and runs that too.
    public static void idle(long _Millis)
    {
        shadowOf(Looper.getMainLooper()).idle();
        if (_Millis > 0)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(_Millis));
    }

    // Puts every file of assets/fsExtra.manifest into the app's OBB folder with its size.
    public static void placeExpansionFiles() throws Exception
    {
        writeExpansionFiles(new File(ExpansionDownloader.getSaveFilePath(app())));
    }

    // Writes every file of assets/fsExtra.manifest into _Folder with its size.
    static void writeExpansionFiles(File _Folder) throws Exception
    {
        BufferedReader l_Reader = new BufferedReader(new InputStreamReader(app().getAssets().open("fsExtra.manifest")));
        for (String l_Line; (l_Line = l_Reader.readLine()) != null;)
        {
            String[] l_Parts = l_Line.trim().split(" /");
            File l_File = new File(_Folder, l_Parts[1]);
            l_File.getParentFile().mkdirs();
            try (RandomAccessFile l_Out = new RandomAccessFile(l_File, "rw"))
            {
                l_Out.setLength(Long.parseLong(l_Parts[0]));
            }
        }
        l_Reader.close();
    }

    // Starts the app as the home screen does: the LAUNCHER activity of the app's package.
    public static ActivityController<Activity> launch()
    {
        Intent l_Intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        try
        {
            @SuppressWarnings("unchecked")
            Class<Activity> l_Class = (Class<Activity>) Class.forName(l_Intent.getComponent().getClassName());
            return Robolectric.buildActivity(l_Class, l_Intent).setup();
        }
        catch (ClassNotFoundException e)
        {
            throw new RuntimeException(e);
        }
    }

    // Answers a permission request as the system does, every permission with _Result.
    public static void answerPermissions(Activity _Activity, int _RequestCode, String[] _Permissions, int _Result)
    {
        int[] l_Results = new int[_Permissions.length];
        Arrays.fill(l_Results, _Result);
        // This delivers only the results and records no grant, unlike the system. Callers grant
        // with grantPermissions first when the app checks the permission afterwards.
        shadowOf(_Activity).internalCallDispatchActivityResult("@android:requestPermissions:", _RequestCode, 0, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, _Permissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, l_Results));
    }

    // Starts the activity that the app asked for last, with its intent; null when it asked for none.
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow() throws Exception
    {
        Intent l_Intent = shadowOf(app()).getNextStartedActivity();
        // An intent with no component, such as the settings screen's action, gives null here,
        // where the system would resolve it to an activity.
        if (l_Intent == null || l_Intent.getComponent() == null)
            return null;
        Class<T> l_Class = (Class<T>) Class.forName(l_Intent.getComponent().getClassName());
        return Robolectric.buildActivity(l_Class, l_Intent).setup().get();
    }

    // The game as its user starts it: expansion files in place, launcher, then the game's activity.
    public static <T extends Activity> T startGame() throws Exception
    {
        placeExpansionFiles();
        launch();
        idle(1000);
        return follow();
    }

    // Runs a @RunWith(AppRunner.class) class as a program (the start command and the example), then
    // ends the process, which Robolectric's main thread would keep alive.
    public static void run(Class<?> _Class)
    {
        System.exit(new JUnitCore().run(_Class).wasSuccessful() ? 0 : 1);
    }

    // Connects the app's bindings of the Play licensing and billing services to their stand-ins.
    public static void connectServices()
    {
        LicensingService.install(app());
        BillingService.install(app());
    }

    // The start command: mvn -q test-compile exec:java [-Dapp.variant=.amzn] [-Dapp.obb=true]
    public static void main(String[] _Args)
    {
        run(Start.class);
    }

    // The app started from its launcher as a new user would, with what shows printed as it shows.
    @RunWith(AppRunner.class)
    public static class Start
    {
        Activity m_Front;
        Dialog m_Dialog;
        Map<View, String> m_Shown = new HashMap<View, String>();

        @Test
        public void start() throws Exception
        {
            System.out.println("[device] " + app().getPackageName() + ": tapping the app's icon");
            connectServices();
            FileServer l_Server = null;
            if (Boolean.getBoolean("app.obb"))
            {
                placeExpansionFiles();
                System.out.println("[device] expansion files in place: " + ExpansionDownloader.getSaveFilePath(app()));
            }
            else if (app().getPackageName().contains(".amzn"))
            {
                File l_Folder = Files.createTempDirectory("expansion").toFile();
                writeExpansionFiles(l_Folder);
                l_Server = FileServer.start(l_Folder);
                System.out.println("[device] the download server serves " + Arrays.toString(l_Folder.list()));
            }
            show(launch().get());
            PermissionsRequest l_Asked = null;
            for (long l_End = System.currentTimeMillis() + 60000; System.currentTimeMillis() < l_End;)
            {
                idle(10);
                Thread.sleep(5);
                PermissionsRequest l_Request = shadowOf(m_Front).getLastRequestedPermission();
                if (l_Request != null && l_Request != l_Asked)
                {
                    l_Asked = l_Request;
                    System.out.println("[device] the app asks for " + Arrays.toString(l_Request.requestedPermissions) + ": the user allows");
                    shadowOf(app()).grantPermissions(l_Request.requestedPermissions);
                    answerPermissions(m_Front, l_Request.requestCode, l_Request.requestedPermissions, PackageManager.PERMISSION_GRANTED);
                }
                showProgress(m_Front.getWindow().getDecorView());
                Dialog l_Dialog = ShadowDialog.getLatestDialog();
                if (l_Dialog != null && l_Dialog != m_Dialog && l_Dialog.isShowing())
                {
                    m_Dialog = l_Dialog;
                    System.out.println("[device] dialog: " + (l_Dialog instanceof AlertDialog
                            ? shadowOf((AlertDialog) l_Dialog).getMessage() : l_Dialog));
                    if (l_Dialog instanceof AlertDialog && ((AlertDialog) l_Dialog).getButton(AlertDialog.BUTTON_POSITIVE) != null)
                    {
                        System.out.println("[device] the user taps OK");
                        ((AlertDialog) l_Dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                    }
                }
                Activity l_Next = follow();
                if (l_Next != null)
                {
                    show(l_Next);
                    break;
                }
                if (m_Front.isFinishing())
                {
                    System.out.println("[device] " + m_Front.getClass().getSimpleName() + " finished");
                    break;
                }
            }
            if (l_Server != null)
                l_Server.stop();
        }

        void show(Activity _Activity)
        {
            m_Front = _Activity;
            Bundle l_Extras = _Activity.getIntent().getExtras();
            System.out.println("[device] in front: " + _Activity.getClass().getName()
                    + (l_Extras != null ? " " + l_Extras : ""));
        }

        // Prints the progress text and bar of the activity in front when they change.
        void showProgress(View _View)
        {
            if (_View instanceof ViewGroup)
            {
                for (int i = 0; i < ((ViewGroup) _View).getChildCount(); i++)
                    showProgress(((ViewGroup) _View).getChildAt(i));
            }
            String l_Progress = _View instanceof ProgressBar ? ((ProgressBar) _View).getProgress() + "/" + ((ProgressBar) _View).getMax()
                    : _View instanceof TextView ? ((TextView) _View).getText().toString() : null;
            if (l_Progress != null && !l_Progress.isEmpty() && _View.isShown() && !l_Progress.equals(m_Shown.put(_View, l_Progress)))
                System.out.println("[device] shows: " + l_Progress);
        }
    }
}
