package com.g5e;

import java.util.List;

// Where the expansion files of the app come from.
public interface IExpansionPolicy
{
    /**
     * One file to fetch, with its expected size and the URL it comes from.
     */
    class ExpansionFile
    {
        public String name;
        public long size;
        public String url;
    }

    // Adds the app's expansion files to _Files and returns 0, or returns the downloader state that
    // ends the download (15 not licensed, 16 no file list). Runs on the downloader's thread.
    int getExpansionFiles(List<ExpansionFile> _Files) throws InterruptedException;
}
