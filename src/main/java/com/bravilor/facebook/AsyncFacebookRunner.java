/*
 * Ends a Facebook session on a worker thread. It calls the service's logout address with the
 * current token and reads the JSON answer. Only an answer without "error" clears the token, the
 * expiry and the WebView cookies of the Facebook object it wraps. Each caught failure reaches the
 * RequestListener through the callback for its kind, and every callback runs on that worker
 * thread, not the caller's.
 */
package com.bravilor.facebook;

import android.content.Context;
import android.net.Uri;
import android.webkit.CookieManager;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

public class AsyncFacebookRunner
{
	// Listener of a request's answer or error; state is the caller's (null here)
	public interface RequestListener
	{
		void onComplete(String _Response, Object _State);
		void onIOException(IOException _Error, Object _State);
		void onFileNotFoundException(FileNotFoundException _Error, Object _State);
		void onMalformedURLException(MalformedURLException _Error, Object _State);
		void onFacebookError(FacebookError _Error, Object _State);
	}

	private Facebook m_Facebook;

	public AsyncFacebookRunner(Facebook _Facebook)
	{
		m_Facebook = _Facebook;
	}

	// On a background thread: ends the session at the service, then clears it here with the WebView's cookies
	public void logout(final Context _Context, final RequestListener _Listener)
	{
		new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					// The path is appended to the configured address as it stands, so an address
					// that ends in a slash gives <address>logout.
					Uri.Builder l_Url = Uri.parse(Facebook.getUrl(_Context) + "logout").buildUpon();
					if (m_Facebook.getAccessToken() != null)
						l_Url.appendQueryParameter(Facebook.TOKEN, m_Facebook.getAccessToken());
					InputStream l_In = new URL(l_Url.build().toString()).openStream();
					// The \A delimiter makes the whole response a single token, so one next()
					// reads all of it.
					String l_Response = new Scanner(l_In, "UTF-8").useDelimiter("\\A").next();
					l_In.close();
					// The service answers a JSON object, with "error" when it refuses
					JSONObject l_Answer = new JSONObject(l_Response);
					if (l_Answer.has("error"))
						throw new FacebookError(l_Answer.getString("error"));
					// The session is cleared only here, after the service accepted the logout; on
					// any failure the token and expiry stay as they were.
					m_Facebook.setAccessToken(null);
					m_Facebook.setAccessExpires(0);
					CookieManager.getInstance().removeAllCookies(null);
					_Listener.onComplete(l_Response, null);
				}
				catch (FileNotFoundException e)
				{
					// The two narrower IOException kinds must be caught before IOException, or the
					// compiler rejects the later catches as unreachable.
					_Listener.onFileNotFoundException(e, null);
				}
				catch (MalformedURLException e)
				{
					_Listener.onMalformedURLException(e, null);
				}
				catch (IOException e)
				{
					_Listener.onIOException(e, null);
				}
				catch (JSONException e)
				{
					// An answer that is not a JSON object is reported as a service error carrying
					// the parser's message.
					_Listener.onFacebookError(new FacebookError(e.getMessage()), null);
				}
				catch (FacebookError e)
				{
					_Listener.onFacebookError(e, null);
				}
			}
		}.start();
	}
}
