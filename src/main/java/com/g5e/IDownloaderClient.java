package com.g5e;

import android.content.Context;

// What ExpansionDownloader asks of and reports to the one that runs it.
public interface IDownloaderClient
{
    Context getContext();

    /**
     * Asked for the source of the file list before anything is downloaded.
     */
    IExpansionPolicy getExpansionPolicy();

    // Called on the downloader's thread with the states of ExpansionDownloader.
    void onDownloadStateChanged(int newState);

    /**
     * Totals over all the expansion files together, not per file.
     */
    void onDownloadProgress(long overallTotal, long overallProgress);
}
