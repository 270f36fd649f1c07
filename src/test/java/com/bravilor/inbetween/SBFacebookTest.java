/*
 * Checks the Facebook login, logout and feed dialogs of SBFacebook, and the Facebook and
 * AsyncFacebookRunner classes beneath it. Dialogs are driven by reading the URL the dialog's
 * WebView loaded and feeding URLs to its WebViewClient. Logouts go to a local FacebookServer.
 * Results show as native callbacks, with 2 after success and 1 after a cancel, an error or a
 * refusal, as the traces below show, or as listener method names in m_Calls.
 */
package com.bravilor.inbetween;

import static android.app.Activity.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.content.pm.*;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.*;

import com.bravilor.facebook.*;

import host.*;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.shadows.*;

@RunWith(AppRunner.class)
public class SBFacebookTest
{
	/**
	 * Filled by listener() proxies from any thread; as a blocking queue it lets logout() wait on
	 * it.
	 */
	final BlockingQueue<String> m_Calls = new LinkedBlockingQueue<>();
	MainActivity m_Main;
	SharedPreferences m_Session;
	SBFacebook m_Facebook;

	@Before
	public void start() throws Exception
	{
		m_Main = Device.startGame();
		m_Session = m_Main.getSharedPreferences("facebook-session", 0);
		// Seeded before CreateFacebook, so the new instance restores token S with expiry 99.
		m_Session.edit().putString("access_token", "S").putLong("expires_in", 99).commit();
		m_Facebook = m_Main.CreateFacebook("42");
		NativeGame.calls.clear();
	}

	// The page of the last dialog; send() gives its WebView a URL, redirect() the service's
	Uri page()
	{
		return Uri.parse(shadowOf(view()).getLastLoadedUrl());
	}

	WebView view()
	{
		// The WebView is the first child of the latest dialog's content view.
		return (WebView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
	}

	boolean send(String _Url)
	{
		// True means the client took the URL itself instead of letting the WebView load it.
		return shadowOf(view()).getWebViewClient().shouldOverrideUrlLoading(view(), _Url);
	}

	boolean redirect(String _Values)
	{
		// Acts as the service redirecting back, for example redirect_uri + "#access_token=T".
		return send(page().getQueryParameter("redirect_uri") + _Values);
	}

	// A listener keeping the name of each callback
	<T> T listener(Class<T> _Type)
	{
		// LinkedBlockingQueue.add returns true, so every method records its name and returns null.
		return (T) Proxy.newProxyInstance(_Type.getClassLoader(), new Class<?>[] { _Type }, (p, m, a) -> m_Calls.add(m.getName()) ? null : null);
	}

	void waitFor(int _Calls) throws InterruptedException
	{
		// Waits up to 500 × 10 ms; it does not fail on timeout, and the asserts after it do.
		for (int i = 0; i < 500 && NativeGame.calls.size() < _Calls; i++)
			Thread.sleep(10);
	}

	@Test
	public void loginSavesTheSession()
	{
		m_Facebook.loginAsync("");
		assertEquals("/dialog/oauth", page().getPath());
		assertEquals("42", page().getQueryParameter("client_id"));
		// expires_in 60 is in seconds and is stored as the current time plus 60000 ms.
		redirect("#access_token=T&expires_in=60");
		assertEquals("T", m_Session.getString("access_token", null));
		assertEquals(ShadowSystem.currentTimeMillis() + 60000, m_Session.getLong("expires_in", 0));
		m_Facebook.loginAsync("");
		// A cancelled login calls back with 1.
		ShadowDialog.getLatestDialog().cancel();
		Device.idle(0);
		m_Facebook.loginAsync("");
		// A load error (code -2) shows the alert and also calls back with 1.
		shadowOf(view()).getWebViewClient().onReceivedError(view(), -2, "offline", page().toString());
		assertEquals("Check your internet connection", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals(List.of("NativeLoginCallback[2]", "NativeLoginCallback[1]", "NativeLoginCallback[1]"), NativeGame.calls);
	}

	@Test
	public void aNewFacebookRestoresTheSession()
	{
		assertEquals("S", m_Facebook.getAccessToken());
		assertEquals(99, m_Facebook.getAccessExpires());
	}

	@Test
	public void logoutEndsTheSession() throws Exception
	{
		CookieManager.getInstance().setCookie("http://localhost/", "c=1");
		FacebookServer.start();
		// The server sees S expire, the saved session and all cookies are gone, and the callback
		// gives 2.
		m_Facebook.logoutAsync();
		waitFor(1);
		FacebookServer.stop();
		assertTrue(FacebookServer.expired.contains("S"));
		assertTrue(m_Session.getAll().isEmpty());
		assertFalse(CookieManager.getInstance().hasCookies());
		// With no session left, the second logout calls back with 1.
		m_Facebook.logoutAsync();
		waitFor(2);
		assertEquals(List.of("NativeLogoutCallback[2]", "NativeLogoutCallback[1]"), NativeGame.calls);
	}

	@Test
	public void dialogOpensTheFeedOnce()
	{
		// The JSON fields become query parameters, and the saved token is added.
		m_Facebook.dialogAsync("{\"name\":\"x\",\"link\":\"http://a.b/c\"}");
		assertEquals("/dialog/feed", page().getPath());
		assertEquals("x", page().getQueryParameter("name"));
		assertEquals("S", page().getQueryParameter("access_token"));
		// post_id in the redirect completes the dialog with 2; the cancel after it gives 1.
		redirect("?post_id=1");
		m_Facebook.dialogAsync("{}");
		ShadowDialog.getLatestDialog().cancel();
		Device.idle(0);
		ShadowDialog.reset();
		// Malformed JSON opens no dialog, which the reset makes visible, and calls back with 1.
		m_Facebook.dialogAsync("{bad");
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals(List.of("NativeDialogCallback[2]", "NativeDialogCallback[1]", "NativeDialogCallback[1]"), NativeGame.calls);
	}

	boolean redirect(String _Action, String _Values)
	{
		m_Facebook.dialog(m_Main, _Action, new Bundle(), listener(Facebook.DialogListener.class));
		// The dialog's own page is not overridden, so || goes on to the redirect and returns its
		// result.
		return send(page().toString()) || redirect(_Values);
	}

	@Test
	public void theRedirectEndsTheDialog()
	{
		// An oauth redirect sets token T with expiry 0; the feed's token X is not taken; an error
		// parameter reaches onFacebookError.
		assertTrue(redirect("oauth", "?state=1#access_token=T&expires_in=0"));
		redirect("feed", "#access_token=X");
		redirect("feed", "?error=denied");
		assertEquals("[onComplete, onComplete, onFacebookError]", m_Calls.toString());
		assertEquals("T", m_Facebook.getAccessToken());
		assertEquals(0, m_Facebook.getAccessExpires());
	}

	@Test
	public void authorizeTakesOnlyItsOwnAnswer()
	{
		// Makes the login activity resolvable, so authorize starts it for a result with request
		// code 7.
		shadowOf(m_Main.getPackageManager()).addResolveInfoForIntent(new Intent("com.facebook.katana.LOGIN").setPackage("com.facebook.katana"), new ResolveInfo());
		m_Facebook.authorize(m_Main, new String[0], 7, listener(Facebook.DialogListener.class));
		assertEquals(7, shadowOf(m_Main).getNextStartedActivityForResult().requestCode);
		// Trace: code 8 is ignored, so X is never taken; OK with a token gives onComplete and A;
		// OK with an error gives onFacebookError; canceled with an error gives onError; canceled
		// with no intent gives onCancel.
		m_Facebook.authorizeCallback(8, RESULT_OK, new Intent().putExtra("access_token", "X"));
		m_Facebook.authorizeCallback(7, RESULT_OK, new Intent().putExtra("access_token", "A"));
		m_Facebook.authorizeCallback(7, RESULT_OK, new Intent().putExtra("error", "denied"));
		m_Facebook.authorizeCallback(7, RESULT_CANCELED, new Intent().putExtra("error", "failed"));
		m_Facebook.authorizeCallback(7, RESULT_CANCELED, null);
		assertEquals("[onComplete, onFacebookError, onError, onCancel]", m_Calls.toString());
		assertEquals("A", m_Facebook.getAccessToken());
	}

	String logout() throws Exception
	{
		new AsyncFacebookRunner(m_Facebook).logout(m_Main, listener(AsyncFacebookRunner.RequestListener.class));
		// The first callback's name, or null after 5 seconds.
		return m_Calls.poll(5, TimeUnit.SECONDS);
	}

	@Test
	public void logoutErrorsReachTheirCallbacks() throws Exception
	{
		// The package's live meta-data, so changing FACEBOOK_URL changes where the following
		// logouts go.
		Bundle l_Meta = shadowOf(m_Main.getPackageManager()).getInternalMutablePackageInfo(m_Main.getPackageName()).applicationInfo.metaData;
		String l_Url = l_Meta.getString("FACEBOOK_URL");
		// With no token the server answers with an error, giving onFacebookError.
		m_Facebook.setAccessToken(null);
		FacebookServer.start();
		try
		{
			assertEquals("onFacebookError", logout());
			// An extra path segment gives a missing page, and a prefixed scheme gives a URL that
			// cannot be parsed.
			l_Meta.putString("FACEBOOK_URL", l_Url + "x/");
			assertEquals("onFileNotFoundException", logout());
			l_Meta.putString("FACEBOOK_URL", "x" + l_Url);
			assertEquals("onMalformedURLException", logout());
		}
		finally
		{
			FacebookServer.stop();
		}
	}
}
