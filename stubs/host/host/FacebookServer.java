// Stand-in for the Facebook service's session-expiry call (GET logout?access_token=...): an HTTP server
// at the address of the FACEBOOK_URL setting; it prints and keeps each token it expires.
package host;

import android.content.pm.PackageManager;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

public class FacebookServer
{
    public static final List<String> expired = new ArrayList<String>();
    static HttpServer m_Server;

    public static void start() throws Exception
    {
        URI l_Url = URI.create(Device.app().getPackageManager().getApplicationInfo(Device.app().getPackageName(),
                PackageManager.GET_META_DATA).metaData.getString("FACEBOOK_URL"));
        m_Server = HttpServer.create(new InetSocketAddress(l_Url.getHost(), l_Url.getPort()), 0);
        m_Server.createContext(l_Url.getPath() + "logout", _Exchange ->
        {
            String l_Query = _Exchange.getRequestURI().getQuery();
            String l_Token = l_Query != null && l_Query.startsWith("access_token=") ? l_Query.substring(13) : null;
            String l_Answer = l_Token != null ? "{\"success\":true}" : "{\"error\":\"An access token is required\"}";
            System.out.println("[facebook] logout " + l_Token + " -> " + l_Answer);
            if (l_Token != null)
                expired.add(l_Token);
            byte[] l_Body = l_Answer.getBytes("UTF-8");
            _Exchange.sendResponseHeaders(200, l_Body.length);
            _Exchange.getResponseBody().write(l_Body);
            _Exchange.close();
        });
        m_Server.start();
    }

    public static void stop()
    {
        m_Server.stop(0);
    }
}
