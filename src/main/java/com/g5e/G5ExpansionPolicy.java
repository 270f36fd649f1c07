package com.g5e;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.List;

// The expansion files of the Amazon builds, from the app maker's download server at the
// G5_EXPANSION_URL meta-data of the application: GET <url><package>/ gives one line a file,
// "<size> <name>", and each file is at <url><package>/<name>.
public class G5ExpansionPolicy implements IExpansionPolicy
{
    private final Context m_Context;

    public G5ExpansionPolicy(Context _Context)
    {
        m_Context = _Context;
    }

    @Override
    public int getExpansionFiles(List<ExpansionFile> _Files)
    {
        try
        {
            // The package and "/" are appended straight to the meta-data value, so it must end
            // with "/". A value "<base>/" and package p give the list at "<base>/p/".
            String l_Url = m_Context.getPackageManager().getApplicationInfo(m_Context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString("G5_EXPANSION_URL")
                    + m_Context.getPackageName() + "/";
            BufferedReader l_Reader = new BufferedReader(new InputStreamReader(
                    ExpansionDownloader.openUrl(l_Url).getInputStream(), "UTF-8"));
            try
            {
                for (String l; (l = l_Reader.readLine()) != null;)
                {
                    // The split is at the first space, so names may contain spaces. A line with no
                    // space, or an empty line, throws and ends as 16.
                    int n = l.indexOf(' ');
                    ExpansionFile l_File = new ExpansionFile();
                    l_File.size = Long.parseLong(l.substring(0, n));
                    l_File.name = l.substring(n + 1);
                    l_File.url = l_Url + l_File.name;
                    _Files.add(l_File);
                }
            }
            finally
            {
                l_Reader.close();
            }
        }
        catch (Exception e)
        {
            // The server down, or a line that is not "<size> <name>".
            System.err.println(e);
            // Any failure drops the files read so far, so a partial list is never downloaded.
            _Files.clear();
            return 16;
        }
        // An empty list also counts as failure 16.
        return _Files.isEmpty() ? 16 : 0;
    }
}
