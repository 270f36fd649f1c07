/*
 * Runs the .amzn launcher against a local FileServer, or against a bare ServerSocket on the same
 * address whose replies the test writes by hand. It checks that a finished download starts the
 * next activity with the OBB path and that the back-button dialog finishes the activity on two of
 * its three buttons. It also checks which fatal-state dialog each failure shows; start, await and
 * awaitFatal come from KDLauncherActivityTest.
 */
package com.g5e;

import static android.content.DialogInterface.*;
import static com.g5e.KDLauncherActivityTest.*;
import static host.Device.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog;

import android.widget.*;
import host.*;
import java.io.*;
import java.net.*;
import java.nio.file.Files;
import java.util.Scanner;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
@AppRunner.Variant(".amzn")
public class KDLauncherActivityAmazonTest
{
    // In the file server's place.
    static ServerSocket server() throws Exception
    {
        // Bound with a backlog of 5, so the launcher's connections queue here until accepted or
        // the socket closes.
        return new ServerSocket(FileServer.address().getPort(), 5, InetAddress.getByName(FileServer.address().getHost()));
    }

    @Test
    public void downloadsThenLaunches() throws Exception
    {
        var f = Files.createTempDirectory("obb").toFile();
        // setLength makes a 1 MiB file without writing its bytes.
        new RandomAccessFile(new File(f, "main.1.com.bravilor.inbetween.obb"), "rw").setLength(1048576);
        var s = FileServer.start(f);
        try
        {
            var a = start();
            // Waits for the launcher to start the next activity, which carries the path of the
            // downloaded copy.
            await(() -> shadowOf(app()).peekNextStartedActivity() != null);
            assertEquals(1048576, new File(shadowOf(app()).getNextStartedActivity().getStringExtra("KD_OBB_PATH")).length());
            var p = (ProgressBar) a.getAbsoluteLayout().getChildAt(0);
            // The bar ends at its maximum.
            assertEquals("4096/4096", p.getProgress() + "/" + p.getMax());
        }
        finally
        {
            s.stop();
        }
    }

    @Test
    public void backButton() throws Exception
    {
        KDLauncherActivity a;
        // Nothing accepts on this socket, so the download stays pending while each button is
        // tried.
        try (var s = server())
        {
            a = start();
            for (int b : new int[] { BUTTON_NEUTRAL, BUTTON_POSITIVE, BUTTON_NEGATIVE })
            {
                // Clears the flag so each button is judged alone; only the neutral button leaves
                // the activity running.
                shadowOf(a).resetIsFinishing();
                a.onBackPressed();
                getLatestAlertDialog().getButton(b).performClick();
                idle(0);
                assertEquals(b != BUTTON_NEUTRAL, a.isFinishing());
            }
        }
        // "no" aborts the download
        awaitFatal(a, R.string.state_failed_cancelled);
    }

    @Test
    public void fatalStatesAndTheStateSwitch() throws Exception
    {
        try (var s = server())
        {
            // accept gives up after 10 seconds instead of hanging the test.
            s.setSoTimeout(10000);
            var a = start();
            for (String r : new String[] { "10 x\n", "abc" })
                try (var c = s.accept())
                {
                    // Reads the request up to the blank line that ends its headers before
                    // replying.
                    for (var in = new Scanner(c.getInputStream()); !in.nextLine().isEmpty(););
                    c.getOutputStream().write(("HTTP/1.0 200 OK\r\n\r\n" + r).getBytes());
                }
            // Two such answers end in the plain failed state.
            awaitFatal(a, R.string.state_failed);
        }
        // server down; then a state that is not fatal
        var a = start();
        var d = awaitFatal(a, R.string.state_failed_fetching_url);
        a.onDownloadStateChanged(4);
        assertFalse(((ProgressBar) a.getAbsoluteLayout().getChildAt(0)).isIndeterminate() || d.isShowing()
                || a.getAbsoluteLayout().getVisibility() != 0);
        a.onDownloadStateChanged(18);
        // State 18 is fatal again, and cancelling its dialog finishes the activity.
        awaitFatal(a, R.string.state_failed_cancelled).cancel();
        idle(0);
        assertTrue(a.isFinishing());
    }
}
