/*
 * Checks the static calls MainActivity offers the native game. These are window setup at start,
 * the soft keyboard and its key events, requested and detected orientation, the screen timeout,
 * device facts, URLs, dialogs and push tags. Calls the native game makes from its own thread go
 * through game(). display() sets the emulated screen, and orient() sets the autorotation setting
 * before asking MainActivity for an orientation.
 */
package com.bravilor.inbetween;

import static android.content.pm.ActivityInfo.*;
import static android.view.inputmethod.InputMethodManager.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;

import com.arellomobile.android.push.PushManager;

import host.AppRunner;
import host.Device;
import host.NativeGame;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplay;

@RunWith(AppRunner.class)
public class MainActivityTest
{
	// A call from the native game's own thread
	static void game(Runnable _Call) throws Exception
	{
		// The call runs on a fresh thread and is joined before the main looper idles, so anything
		// it posts runs before the asserts; the call must therefore not wait on the main thread,
		// unlike GoogleStoreTest.onGameThread.
		Thread l_Thread = new Thread(_Call);
		l_Thread.start();
		l_Thread.join();
		Device.idle(0);
	}

	static void display(String _Qualifiers, int _Rotation, float _Dpi)
	{
		// Qualifiers set the resource configuration, such as +land or w624dp-h832dp; rotation and
		// both dpi values are set on the default display separately.
		RuntimeEnvironment.setQualifiers(_Qualifiers);
		ShadowDisplay l_Display = shadowOf(ShadowDisplay.getDefaultDisplay());
		l_Display.setRotation(_Rotation);
		l_Display.setXdpi(_Dpi);
		l_Display.setYdpi(_Dpi);
	}

	// The orientation SetOrientation requests, autorotation on (1) or off (0)
	int orient(int _Autorotation)
	{
		// Written first because SetOrientation reads this setting.
		Settings.System.putInt(m_Game.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, _Autorotation);
		MainActivity.SetOrientation();
		return m_Game.getRequestedOrientation();
	}

	MainActivity m_Game;

	@Before
	public void startGame() throws Exception
	{
		NativeGame.calls.clear();
		m_Game = Device.startGame();
	}

	@Test
	public void start()
	{
		assertNotEquals(0, m_Game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
		assertEquals(android.R.id.content, ((View) MainActivity.m_View.getParent()).getId());
		assertTrue(MainActivity.m_View.isFocusable());
		assertEquals(SCREEN_ORIENTATION_SENSOR_LANDSCAPE, m_Game.getRequestedOrientation());
		// The only native call at start, with the KDNativeContext as its one argument.
		assertEquals("[kdNativeStart[KDNativeContext]]", NativeGame.calls.toString());
		// Registered under the package name with both ids.
		assertEquals("PUSHWOOSH_APP_ID GCM_SENDER_ID", PushManager.registrations.get(m_Game.getPackageName()));
		assertNotNull(m_Game.GetStore());
	}

	@Test
	public void keyboard() throws Exception
	{
		InputMethodManager l_Imm = m_Game.getSystemService(InputMethodManager.class);
		SBView l_View = MainActivity.m_View;
		game(MainActivity::ShowKeyboard);
		assertTrue(shadowOf(l_Imm).isSoftInputVisible() && l_View.isFocused());
		// Active after shown and unchanged-shown only
		int[] l_Codes = {RESULT_HIDDEN, RESULT_UNCHANGED_SHOWN, RESULT_UNCHANGED_HIDDEN, RESULT_SHOWN, 99, RESULT_SHOWN};
		for (int i = 0; i < l_Codes.length; i++)
		{
			MainActivity.m_SoftKeyboardStateResultReceiver.send(l_Codes[i], null);
			Device.idle(0);
			assertEquals(i % 2 == 1, MainActivity.IsKeyboardActive());
		}

		// The window gets the focus, as on a device
		l_View.getViewRootImpl().windowFocusChanged(true);
		List<String> l_Keys = new ArrayList<>();
		l_View.setOnKeyListener((_View, _Code, _Event) -> l_Keys.add(_Event.getAction() + ":" + _Code));
		InputConnection l_Connection = l_View.onCreateInputConnection(new EditorInfo());
		// Two deletions of different lengths give a single DEL down and up pair.
		l_Connection.deleteSurroundingText(1, 0);
		l_Connection.deleteSurroundingText(2, 0);
		Device.idle(0);
		assertEquals(List.of("0:67", "1:67"), l_Keys); // DEL down, up

		// Hiding clears both the visible input and the active flag.
		game(MainActivity::HideKeyboard);
		assertFalse(shadowOf(l_Imm).isSoftInputVisible() || MainActivity.IsKeyboardActive());
	}

	@Test
	public void orientation()
	{
		assertEquals(SCREEN_ORIENTATION_LANDSCAPE, orient(0));
		assertEquals(SCREEN_ORIENTATION_SENSOR_LANDSCAPE, orient(1));
		// Autorotation off: reverse landscape held is followed, then kept
		display("+land", 3, 160);
		orient(0);
		display("+port", 0, 160);
		assertEquals(SCREEN_ORIENTATION_REVERSE_LANDSCAPE, orient(0));

		int P = SCREEN_ORIENTATION_PORTRAIT, L = SCREEN_ORIENTATION_LANDSCAPE;
		int RP = SCREEN_ORIENTATION_REVERSE_PORTRAIT, RL = SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
		// Rotations 0-3: a phone (portrait at 0), a tablet (landscape at 0)
		int[] l_Expected = {P, L, RP, RL, L, P, RL, RP};
		for (int i = 0; i < 8; i++)
		{
			// Trace: i=1 is a phone, where (true)==(false) gives +land, at rotation 1, expecting
			// L; i=5 is a tablet, where (false)==(false) gives +port, at rotation 1, expecting P.
			display((i < 4) == (i % 2 == 0) ? "+port" : "+land", i % 4, 160);
			assertEquals(l_Expected[i], MainActivity.GetDeviceScreenOrientation());
		}
	}

	@Test
	public void screenOffTimeout()
	{
		MainActivity.SetScreenOffTimeout(45000);
		// A round trip: the value set is the value read back.
		assertEquals(45000, MainActivity.GetScreenOffTimeout());
	}

	@Test
	public void deviceFacts()
	{
		assertTrue(MainActivity.GetObbPath().endsWith("/main.1.com.bravilor.inbetween.obb"));
		assertEquals(m_Game.getApplicationInfo().sourceDir, MainActivity.GetApkPath());
		// 1040 px diagonal: 6.5 inches at 160 dpi rounds up, 6.46 at 161 down
		display("w624dp-h832dp", 0, 160);
		assertTrue(MainActivity.IsTablet());
		display("w624dp-h832dp", 0, 161);
		assertFalse(MainActivity.IsTablet());
		RuntimeEnvironment.setQualifiers("de-rDE");
		// Language and region come from the qualifiers, joined with an underscore.
		assertEquals("de_DE", MainActivity.GetLocale());
		// The OBB path comes from the activity's intent: with a bare Intent the same call gives an
		// empty string.
		m_Game.setIntent(new Intent());
		assertEquals("", MainActivity.GetObbPath());
	}

	@Test
	public void openUrl()
	{
		MainActivity.OpenURL("https://example.com/");
		Intent l_Intent = shadowOf(m_Game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, l_Intent.getAction());
		// The URL goes unchanged into an ACTION_VIEW intent.
		assertEquals("https://example.com/", l_Intent.getDataString());
	}

	@Test
	public void dialogs() throws Exception
	{
		game(() -> MainActivity.ShowAlert("Title", "Text"));
		AlertDialog l_Alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Title", shadowOf(l_Alert).getTitle());
		assertEquals("Text", shadowOf(l_Alert).getMessage());
		// The neutral button dismisses the alert before the next one is shown.
		l_Alert.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		game(() -> MainActivity.ShowAlert2("Message"));
		assertFalse(l_Alert.isShowing());
		assertEquals("Message", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		game(() -> MainActivity.ShowProgressDialog("Wait"));
		Dialog l_Progress = ShadowDialog.getLatestDialog();
		assertTrue(l_Progress.isShowing());
		// Called from the test's main thread, so the dialog hides without idling.
		MainActivity.HideProgressDialog();
		assertFalse(l_Progress.isShowing());
	}

	@Test
	public void pushTag() throws Exception
	{
		game(() -> MainActivity.sendTag("level", 3));
		// The tag is stored with its integer value under the app's package.
		assertEquals(3, PushManager.tags.get(m_Game.getPackageName()).get("level"));
	}
}
