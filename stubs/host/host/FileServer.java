// Stand-in for the app maker's expansion file server (G5ExpansionPolicy): an HTTP server at the
// address of the G5_EXPANSION_URL meta-data that, for any package, lists the files of a folder at
// /<package>/ ("<size> <name>" a line) and serves each at /<package>/<name>.
package host;

import android.content.pm.PackageManager;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;

public class FileServer
{
    private final HttpServer m_Server;
    private final File m_Folder;

    private FileServer(File _Folder) throws Exception
    {
        m_Folder = _Folder;
        URI l_Address = address();
        m_Server = HttpServer.create(new InetSocketAddress(l_Address.getHost(), l_Address.getPort()), 0);
        m_Server.createContext("/", this::handle);
        m_Server.start();
    }

    // The server's address, from the app's setting.
    public static URI address() throws Exception
    {
        return URI.create(Device.app().getPackageManager().getApplicationInfo(Device.app().getPackageName(),
                PackageManager.GET_META_DATA).metaData.getString("G5_EXPANSION_URL"));
    }

    public static FileServer start(File _Folder) throws Exception
    {
        return new FileServer(_Folder);
    }

    public void stop()
    {
        m_Server.stop(0);
    }

    private void handle(HttpExchange _Exchange) throws IOException
    {
        String[] l_Path = _Exchange.getRequestURI().getPath().split("/");
        System.out.println("FileServer GET " + _Exchange.getRequestURI());
        byte[] l_Body = new byte[0];
        int l_Code = 404;
        if (l_Path.length == 2)
        {
            StringBuilder l_List = new StringBuilder();
            for (File f : m_Folder.listFiles())
                if (f.isFile())
                    l_List.append(f.length()).append(' ').append(f.getName()).append('\n');
            l_Body = l_List.toString().getBytes("UTF-8");
            l_Code = 200;
        }
        else if (l_Path.length == 3 && new File(m_Folder, l_Path[2]).isFile())
        {
            l_Body = Files.readAllBytes(new File(m_Folder, l_Path[2]).toPath());
            l_Code = 200;
        }
        _Exchange.sendResponseHeaders(l_Code, l_Body.length);
        try (OutputStream l_Out = _Exchange.getResponseBody())
        {
            l_Out.write(l_Body);
        }
    }
}
