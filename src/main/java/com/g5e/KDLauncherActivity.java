/*
 * Starts another activity once the expansion files listed in a bundled manifest are present.
 * onCreate reads the manifest's size/file lines into m_Assets and checks each file through
 * ExpansionDownloader. If every file is present, it launches the activity named in metadata.
 * Otherwise it gets write-storage permission where the platform asks for it, builds an overlay
 * with a progress bar, status text and an error dialog, and starts an ExpansionDownloader. The
 * downloader calls back through IDownloaderClient; those callbacks move to the UI thread, update
 * the overlay and launch on state 5. m_Assets is shared by the check and the launch, so the check
 * must run first.
 */
package com.g5e;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Collection;
import java.util.HashSet;

public class KDLauncherActivity extends KDBaseActivity implements IDownloaderClient
{
    private static final String LOG_TAG = "g5launcher";
    
    private ExpansionDownloader m_Downloader;
    /**
     * Last download state applied to the UI; it starts at 0, so a first report of state 0 changes
     * nothing.
     */
    private int m_State;
    private ProgressBar m_ProgressBar;
    private TextView m_ProgressText;
    private AlertDialog m_FatalMessage;
    /**
     * Filled only by expansionFilesDelivered. Because it is a HashSet, identical manifest lines
     * collapse into one entry, and the iteration order is unspecified.
     */
    private Collection<AssetDescriptor> m_Assets = new HashSet<AssetDescriptor>();
    
    /**
     * One manifest entry: the expected byte size and the file name relative to the expansion save
     * directory.
     */
    private static class AssetDescriptor
    {
        public long size;
        public File file;
        
        @Override
        public int hashCode()
        {
            final int prime = 31;
            int result = 1;
            // Folds the 64-bit size into an int by XOR-ing its high and low halves; for example,
            // size 0x100000002 gives 1 ^ 2 = 3.
            result = prime * result + (int) (size ^ (size >>> 32));
            result = prime * result + ((file == null) ? 0 : file.hashCode());
            return result;
        }
        
        @Override
        public boolean equals(Object obj)
        {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            AssetDescriptor other = (AssetDescriptor) obj;
            // Two descriptors are equal only when both size and file match, which keeps equals
            // consistent with hashCode for the HashSet.
            if (size != other.size)
                return false;
            if (file == null)
            {
                if (other.file != null)
                    return false;
            }
            else if (!file.equals(other.file))
                return false;
            return true;
        }
        
        @Override
        public String toString()
        {
            return "AssetDescriptor [file=" + file + ", size=" + size + "]";
        }
    }

    boolean expansionFilesDelivered()
    {
        // Any failure, such as a missing manifest or a malformed line, is only printed.
        // Descriptors read before the failure stay in m_Assets, and an empty set makes the loop
        // below return true.
        try (Reader r = new InputStreamReader(getAssets().open("fsExtra.manifest")))
        {
            readAssetDescriptors(m_Assets, r);
        }
        catch (Exception e)
        {
            System.err.println(e);
        }

        for (AssetDescriptor x : m_Assets)
        {
            // A single file that is absent or of the wrong size is enough to send onCreate down
            // the download path.
            if (!ExpansionDownloader.doesFileExist(this, x.file.toString(), x.size, false))
            {
                return false;
            }
        }
        return true;
    }

    private void initializeDownloadUI()
    {
        AbsoluteLayout aLayout = getAbsoluteLayout();
        // Semi-transparent black backdrop behind the progress widgets.
        aLayout.setBackgroundColor(0xa0000000);

        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
        
        m_ProgressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        // Sizes scale with screen width and density; for a 1920x1080 screen at 480 dpi the bar is
        // 960 wide and 48 tall, at x 480 and y 864 + 60 = 924.
        m_ProgressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(
                metrics.widthPixels / 2,
                metrics.widthPixels / 80 * metrics.densityDpi / 240,
                metrics.widthPixels / 4,
                metrics.heightPixels * 4 / 5 + metrics.densityDpi * 30 / 240)
        );
        // Temporary maximum; onDownloadProgress replaces it with the scaled total byte count.
        m_ProgressBar.setMax(1000);
        aLayout.addView(m_ProgressBar);

        m_ProgressText = new TextView(this);
        // Same example screen: the text box is 1280x200 at x 320, and its top is y 864 - 150 =
        // 714, so its bottom-aligned text sits just above the bar.
        m_ProgressText.setLayoutParams(new AbsoluteLayout.LayoutParams(
                metrics.widthPixels * 2 / 3,
                metrics.densityDpi * 100 / 240,
                metrics.widthPixels / 6,
                metrics.heightPixels * 4 / 5 - metrics.densityDpi * 75 / 240)
        );
        m_ProgressText.setTextColor(0xffffffff);
        m_ProgressText.setShadowLayer(2.f, 0.f, 0.f, 0xff000000);
        m_ProgressText.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        aLayout.addView(m_ProgressText);

        // Reused for every fatal state; both cancelling it and pressing OK end the activity, and
        // touching outside it does nothing.
        m_FatalMessage = new AlertDialog.Builder(this).create();
        m_FatalMessage.setCanceledOnTouchOutside(false);
        m_FatalMessage.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
          @Override
          public void onCancel(DialogInterface dialog)
          {
              finish();
          }
        });
        m_FatalMessage.setButton(DialogInterface.BUTTON_POSITIVE
            , getString(android.R.string.ok), new DialogInterface.OnClickListener()
        {
          @Override
          public void onClick(DialogInterface dialog, int which)
          {
              finish();
          }
        });

    }

    private void proceedOnCreate()
    {
        // Before API 23 the permission is granted at install, so the request step is skipped
        // there.
        if (Build.VERSION.SDK_INT >= 23
                && checkSelfPermission(
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED)
        {
            // The result arrives in onRequestPermissionsResult under this same request code, which
            // calls this method again. A second pass sees the grant and reaches the download
            // branch.
            requestPermissions(
                    new String[]
                    { android.Manifest.permission.WRITE_EXTERNAL_STORAGE }, 19229);
        }
        else
        {
            // The UI must exist before the downloader starts, because its callbacks write to
            // m_ProgressText, m_ProgressBar and m_FatalMessage.
            initializeDownloadUI();
            m_Downloader = new ExpansionDownloader(this);
            m_Downloader.start();
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        Log.i(LOG_TAG, "$Revision: 500411 $ $Date: 2016-10-24 13:21:34 +0300 (Пн, 24 окт 2016) $");

        super.onCreate(savedInstanceState);
        // expansionFilesDelivered must run before proceedAndLaunch, since it fills the m_Assets
        // that the launch intent is built from.
        if (expansionFilesDelivered())
            proceedAndLaunch();
        else
            proceedOnCreate();
    }

    @Override
    protected void onDestroy()
    {
        // Null after a launch or a "No" answer to the back dialog, so in those cases the download
        // thread is not interrupted here.
        if (m_Downloader != null)
            m_Downloader.interrupt();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
            String permissions[], int[] grantResults)
    {
        if (requestCode == 19229)
        {
            // Once verifyPermissions accepts the results, proceedOnCreate re-checks the grant
            // itself before starting the download.
            if (verifyPermissions(grantResults))
                proceedOnCreate();
            else
            {
                AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                alertDialog.setMessage(String.format(getString(R.string.text_denied_permission), this.getTitle()));
                // When a rationale may still be shown, dismissing the dialog runs proceedOnCreate,
                // which asks for the permission again. This repeats until the user grants it or
                // the system stops offering the rationale.
                if (shouldShowRequestPermissionRationale(android.Manifest.permission.WRITE_EXTERNAL_STORAGE))
                {
                    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE
                            , getString(android.R.string.ok), new DialogInterface.OnClickListener()
                    {
                          @Override
                          public void onClick(DialogInterface dialog, int which)
                          {
                              dialog.dismiss();
                          }
                    });
                    alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
                    {
                        
                        @Override
                        public void onDismiss(DialogInterface dialog)
                        {
                            KDLauncherActivity.this.proceedOnCreate();
                        }
                    });
                }
                else
                {
                    // Without a rationale, OK or dismissal ends the activity, and the neutral
                    // button opens this app's system settings page first.
                    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE
                        , getString(android.R.string.ok), new DialogInterface.OnClickListener()
                    {
                          @Override
                          public void onClick(DialogInterface dialog, int which)
                          {
                              KDLauncherActivity.this.finish();
                          }
                    });
                    alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
                    {
                        
                        @Override
                        public void onDismiss(DialogInterface dialog)
                        {
                            KDLauncherActivity.this.finish();
                        }
                    });
                    alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL
                            , getString(R.string.text_button_app_settings)
                            , new DialogInterface.OnClickListener()
                    {
                          @Override
                          public void onClick(DialogInterface dialog, int which)
                          {
                              Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                              intent.setData(Uri.fromParts(
                                      "package", KDLauncherActivity.this.getPackageName(), null));
                              // NEW_TASK is added to the settings intent, and NO_HISTORY keeps the
                              // settings screen out of the back stack once the user leaves it.
                              intent.setFlags(
                                      Intent.FLAG_ACTIVITY_NO_HISTORY
                                      | Intent.FLAG_ACTIVITY_NEW_TASK
                                      );
                              KDLauncherActivity.this.startActivity(intent);
                              KDLauncherActivity.this.finish();
                          }
                    });
                }
                alertDialog.show();
            }
        }
    }

    @Override
    public void onBackPressed()
    {
        // Both Yes and No finish the activity; only No also asks the downloader to abort and drops
        // the reference, so onDestroy won't interrupt it as well. Cancel just closes the dialog.
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setMessage(getString(R.string.text_close));
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE
                , getString(R.string.text_button_yes), new DialogInterface.OnClickListener()
        {
              @Override
              public void onClick(DialogInterface dialog, int which)
              {
                  dialog.dismiss();
                  finish();
              }
        });
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE
            , getString(R.string.text_button_no), new DialogInterface.OnClickListener()
        {
              @Override
              public void onClick(DialogInterface dialog, int which)
              {
                  dialog.dismiss();
                  finish();
                  if (m_Downloader != null)
                  {
                      m_Downloader.requestAbortDownload();
                      m_Downloader = null;
                  }
              }
        });
        alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL
            , getString(R.string.text_button_cancel), new DialogInterface.OnClickListener()
        {
              @Override
              public void onClick(DialogInterface dialog, int which)
              {
                  dialog.dismiss();
              }
        });
        alertDialog.show();
    }
    
    @Override
    public boolean onSearchRequested()
    {
        return false;
    }

    @Override
    public Context getContext()
    {
        return this;
    }
    
    @Override
    public IExpansionPolicy getExpansionPolicy()
    {
        // Package names that contain ".amzn" get G5ExpansionPolicy; every other package gets
        // GoogleExpansionPolicy.
        if (getPackageName().contains(".amzn"))
            return new G5ExpansionPolicy(this);
        else
            return new GoogleExpansionPolicy(this);
    }
    
    @Override
    public void onDownloadStateChanged(final int newState)
    {
        // Downloader callbacks may arrive off the UI thread, so every view change is posted to it.
        runOnUiThread(new Runnable() {
            public void run() {
                // Repeated reports of the same state are ignored, which keeps the dialog from
                // re-showing and the log from filling with duplicates.
                if (m_State != newState)
                {
                    m_State = newState;
                    m_ProgressText.setText(ExpansionDownloader.getDownloaderStringResourceIDFromState(newState));

                    boolean aLayoutVisible = true;
                    boolean indeterminate = true;
                    boolean fatalMessage = false;

                    String stateName = getString(ExpansionDownloader.getDownloaderStringResourceIDFromState(newState));
                    Log.i(LOG_TAG, stateName);

                    switch (newState)
                    {
                    // Launches at once and returns, skipping the overlay and dialog updates below.
                    case 5:
                        proceedAndLaunch();
                        return;

                    // These states switch the bar to determinate so the byte progress is shown;
                    // any state not listed keeps the default: overlay visible, bar indeterminate,
                    // no dialog.
                    case 4:
                    case 7:
                    case 8:
                    case 9:
                    case 12:
                    case 14:
                        indeterminate = false;
                        break;

                    // These states hide the overlay and show the state's text in m_FatalMessage,
                    // whose buttons end the activity.
                    case 15:
                    case 16:
                    case 18:
                    case 19:
                        fatalMessage = true;
                        aLayoutVisible = false;
                        indeterminate = false;
                        break;
                    }

                    if (aLayoutVisible)
                    {
                        if (getAbsoluteLayout().getVisibility() != View.VISIBLE)
                            getAbsoluteLayout().setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        if (getAbsoluteLayout().getVisibility() != View.GONE)
                            getAbsoluteLayout().setVisibility(View.GONE);
                    }

                    // Only a change in the wanted dialog visibility calls show or dismiss.
                    // Exceptions from those calls, for example while the activity is finishing,
                    // are printed and not rethrown.
                    if (m_FatalMessage.isShowing() != fatalMessage)
                    {
                        try
                        {
                            if (fatalMessage)
                            {
                                m_FatalMessage.setMessage(stateName);
                                m_FatalMessage.show();
                            }
                            else
                                m_FatalMessage.dismiss();
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }

                    m_ProgressBar.setIndeterminate(indeterminate);
                }
            }
        });
    }

    @Override
    public void onDownloadProgress(final long overallTotal, final long overallProgress)
    {
        runOnUiThread(new Runnable() {
            public void run() {
                // byte counts are scaled down to fit the int range of the progress bar
                m_ProgressBar.setMax((int) (overallTotal >> 8));
                // Both values use the same 8-bit shift, so the ratio is kept; a 1,000,000,000-byte
                // total becomes a maximum of 3,906,250.
                m_ProgressBar.setProgress((int) (overallProgress >> 8));
            }
        });
    }

    private void proceedAndLaunch()
    {
        final Intent intent = new Intent();
        // The target class name is whatever the base class returns for the KD_LAUNCH_EXE metadata
        // key.
        intent.setClassName(this, getMetaDataString("KD_LAUNCH_EXE"));
        
        for (AssetDescriptor x : m_Assets)
        {
            // Every descriptor writes the same extra key, so the intent ends up carrying the
            // absolute path of whichever descriptor the set yields last.
            intent.putExtra("KD_OBB_PATH",
                new File(new File(ExpansionDownloader.getSaveFilePath(this))
                    , x.file.toString()
                    ).getAbsolutePath());
        }
        
        // The start is delayed by the KD_LAUNCH_DELAY metadata value. Zero transition animations
        // make the switch from this activity immediate.
        m_Handler.postDelayed(new Runnable() {
            @Override
            public void run()
            {
                Bundle extras = intent.getExtras();
                if (extras != null && !extras.isEmpty())
                    System.out.println("Intent.extras = " + extras);

                startActivity(intent);
                finish();
                overridePendingTransition(0, 0);
            }
        }, getMetaDataInt("KD_LAUNCH_DELAY"));
        
        // Cleared so that onDestroy does not interrupt the downloader after a launch.
        m_Downloader = null;
    }
    
    static void readAssetDescriptors(Collection<AssetDescriptor> result,
            Reader reader) throws IOException
    {
        BufferedReader br = new BufferedReader(reader);
        // Each line must hold a size, one separator character, a '/', then the file name. For
        // "1234 /main.obb", n is 5, the size is parsed from "1234" and the file is "main.obb".
        for (String l; (l = br.readLine()) != null;)
        {
            l = l.trim();
            int n = l.indexOf('/');
            String fname = l.substring(n + 1);
            AssetDescriptor d = new AssetDescriptor();
            // A line without '/' makes n -1, so this substring throws and ends the read. A
            // non-numeric size throws NumberFormatException in the same way.
            d.size = Long.parseLong(l.substring(0, n - 1));
            d.file = new File(fname);
            Log.i(LOG_TAG, d.toString());
            result.add(d);
        }
    }
    
}
