/*
 * Runs the expansion download on its own thread. The client's policy lists the files, each missing
 * or wrong-sized file is fetched over HTTP into the save folder, and progress is reported in bytes
 * over all files. The client hears state 2 first, then 3 and 4 for each file fetched, and then a
 * final state from run. That state is the policy's failure code, 19 on an I/O error or size
 * mismatch, 18 on abort, or 5 when every file is present. requestAbortDownload only sets the
 * thread's interrupt flag, which the read loop and run check.
 */
package com.g5e;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

// Fetches the expansion files that the client's policy names into the package's OBB folder and
// reports its states (numbered as in the Play expansion downloader) and progress to the client.
public class ExpansionDownloader extends Thread
{
    private final IDownloaderClient m_Client;

    public ExpansionDownloader(IDownloaderClient _Client)
    {
        m_Client = _Client;
    }

    public void requestAbortDownload()
    {
        interrupt();
    }

    @Override
    public void run()
    {
        // If the thread is interrupted at any point, the run reports 18, even when download
        // finished with 5 or 19.
        int l_State;
        try
        {
            l_State = download();
            // An abort during a blocking read ends as an abort, whatever the read gave.
            if (isInterrupted())
                l_State = 18;
        }
        catch (InterruptedException e)
        {
            l_State = 18;
        }
        m_Client.onDownloadStateChanged(l_State);
    }

    private int download() throws InterruptedException
    {
        Context l_Context = m_Client.getContext();
        m_Client.onDownloadStateChanged(2);
        List<IExpansionPolicy.ExpansionFile> l_Files = new ArrayList<IExpansionPolicy.ExpansionFile>();
        int l_Failure = m_Client.getExpansionPolicy().getExpansionFiles(l_Files);
        if (l_Failure != 0)
            return l_Failure;

        long l_Total = 0;
        for (IExpansionPolicy.ExpansionFile f : l_Files)
            l_Total += f.size;
        long l_Done = 0;
        byte[] l_Buffer = new byte[65536];
        for (IExpansionPolicy.ExpansionFile f : l_Files)
        {
            // A file of the wrong size is deleted here before it is fetched again.
            if (!doesFileExist(l_Context, f.name, f.size, true))
            {
                m_Client.onDownloadStateChanged(3);
                File l_File = new File(getSaveFilePath(l_Context), f.name);
                l_File.getParentFile().mkdirs();
                try
                {
                    InputStream l_In = openUrl(f.url).getInputStream();
                    OutputStream l_Out = new FileOutputStream(l_File);
                    m_Client.onDownloadStateChanged(4);
                    try
                    {
                        long l_Got = 0;
                        // read gives -1 at the end of the stream, which ends the loop.
                        for (int n; (n = l_In.read(l_Buffer)) > 0;)
                        {
                            // The flag is checked only between reads, so an abort waits for the
                            // current read to return or hit the read timeout. The partial file
                            // stays and is deleted by the size check on the next start.
                            if (isInterrupted())
                                throw new InterruptedException();
                            l_Out.write(l_Buffer, 0, n);
                            l_Got += n;
                            // Example: with files of 100 and 50 bytes and the first already
                            // present, 20 bytes into the second this reports (150, 120).
                            m_Client.onDownloadProgress(l_Total, l_Done + l_Got);
                        }
                    }
                    finally
                    {
                        l_Out.close();
                        l_In.close();
                    }
                }
                catch (IOException e)
                {
                    System.err.println(e);
                    // Connect and read timeouts from openUrl are IOExceptions too and end here.
                    return 19;
                }
                // A short or long file is dropped here, so the next start fetches it again.
                if (!doesFileExist(l_Context, f.name, f.size, true))
                    return 19;
            }
            // Files that were already present count as done, so progress jumps by their size.
            l_Done += f.size;
        }
        return 5;
    }

    // A GET of _Url that gives up instead of hanging on a server that does not answer.
    static HttpURLConnection openUrl(String _Url) throws IOException
    {
        HttpURLConnection l_Connection = (HttpURLConnection) new URL(_Url).openConnection();
        l_Connection.setConnectTimeout(15000);
        l_Connection.setReadTimeout(15000);
        return l_Connection;
    }

    public static boolean doesFileExist(Context _Context, String _Name, long _Size, boolean _DeleteOnMismatch)
    {
        File l_File = new File(getSaveFilePath(_Context), _Name);
        if (!l_File.exists())
            return false;
        if (l_File.length() == _Size)
            return true;
        if (_DeleteOnMismatch)
            l_File.delete();
        return false;
    }

    public static String getSaveFilePath(Context _Context)
    {
        // Every listed file is saved here, under external storage at /Android/obb/<package>.
        return Environment.getExternalStorageDirectory() + "/Android/obb/" + _Context.getPackageName();
    }

    public static int getDownloaderStringResourceIDFromState(int _State)
    {
        // States 8 and 9 share one string, and any number not listed gives the unknown-state
        // string.
        switch (_State)
        {
        case 2:
            return R.string.state_fetching_url;
        case 3:
            return R.string.state_connecting;
        case 4:
            return R.string.state_downloading;
        case 5:
            return R.string.state_completed;
        case 7:
            return R.string.state_paused_by_request;
        case 8:
        case 9:
            return R.string.state_paused_wifi_disabled;
        case 12:
            return R.string.state_paused_roaming;
        case 14:
            return R.string.state_paused_sdcard_unavailable;
        case 15:
            return R.string.state_failed_unlicensed;
        case 16:
            return R.string.state_failed_fetching_url;
        case 18:
            return R.string.state_failed_cancelled;
        case 19:
            return R.string.state_failed;
        default:
            return R.string.state_unknown;
        }
    }
}
