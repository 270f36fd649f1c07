package com.bravilor.facebook;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Holds the session's token and expiry and logs in through the Facebook app or the service's web
 * dialog.
 */
public class Facebook
{
	// Constants
	static final String TOKEN	= "access_token";
	static final String EXPIRES	= "expires_in";
	// The login action of the web dialog, and the Facebook app's login activity
	private static final String OAUTH		= "oauth";
	private static final String APP_PACKAGE	= "com.facebook.katana";
	private static final String APP_LOGIN	= APP_PACKAGE + ".LOGIN";
	// Where the service sends the web dialog when it ends (under its address)
	private static final String REDIRECT	= "done";

	// Members
	private String			m_AppId;
	private String			m_AccessToken;
	private long			m_AccessExpires;
	// The request code of a login through the app that waits for its answer (-1: none)
	private int				m_RequestCode = -1;
	private DialogListener	m_Listener;

	// Listener of the login and of the web dialogs
	public interface DialogListener
	{
		void onComplete(Bundle _Values);
		void onFacebookError(FacebookError _Error);
		void onError(DialogError _Error);
		void onCancel();
	}

	public Facebook(String _AppId)
	{
		m_AppId = _AppId;
	}

	// Logs in through the Facebook app when one is installed, else through the login dialog
	public void authorize(Activity _Activity, String[] _Permissions, int _RequestCode, DialogListener _Listener)
	{
		Bundle l_Params = new Bundle();
		l_Params.putString("scope", TextUtils.join(",", _Permissions));
		Intent l_Intent = new Intent(APP_LOGIN).setPackage(APP_PACKAGE).putExtras(l_Params).putExtra("client_id", m_AppId);
		// When no activity resolves the intent, the app is absent and the web dialog is used
		// instead.
		if (_Activity.getPackageManager().resolveActivity(l_Intent, 0) != null)
		{
			// The request code and listener are kept only for the app path; the dialog calls its
			// listener itself.
			m_RequestCode = _RequestCode;
			m_Listener = _Listener;
			_Activity.startActivityForResult(l_Intent, _RequestCode);
		}
		else
			dialog(_Activity, OAUTH, l_Params, _Listener);
	}

	// The Facebook app's answer to authorize: the token and expiry, an error, or nothing on cancel
	public void authorizeCallback(int _RequestCode, int _ResultCode, Intent _Data)
	{
		// Answers to other request codes are ignored; before any app login m_RequestCode is -1.
		if (_RequestCode != m_RequestCode)
			return;
		String l_Error = _Data != null ? _Data.getStringExtra("error") : null;
		// RESULT_OK without an error sets the session; RESULT_OK with one is a service error; any
		// other result with an error is a DialogError; the rest is a cancel.
		if (_ResultCode == Activity.RESULT_OK && l_Error == null)
		{
			setSession(_Data.getExtras());
			m_Listener.onComplete(_Data.getExtras());
		}
		else if (_ResultCode == Activity.RESULT_OK)
			m_Listener.onFacebookError(new FacebookError(l_Error));
		else if (l_Error != null)
			m_Listener.onError(new DialogError(l_Error, _ResultCode, null));
		else
			m_Listener.onCancel();
	}

	// The service's web dialog for the action, with the parameters and the session's token
	public void dialog(Context _Context, final String _Action, Bundle _Params, final DialogListener _Listener)
	{
		String l_Service = getUrl(_Context);
		final String l_Redirect = l_Service + REDIRECT;
		// These keys are written into the caller's bundle. Every value is read back with
		// getString, so values must be strings.
		_Params.putString("client_id", m_AppId);
		_Params.putString("redirect_uri", l_Redirect);
		if (m_AccessToken != null)
			_Params.putString(TOKEN, m_AccessToken);
		Uri.Builder l_Url = Uri.parse(l_Service + "dialog/" + _Action).buildUpon();
		for (String l_Key : _Params.keySet())
			l_Url.appendQueryParameter(l_Key, _Params.getString(l_Key));

		final Dialog l_Dialog = new Dialog(_Context);
		WebView l_View = new WebView(_Context);
		l_View.getSettings().setJavaScriptEnabled(true);
		l_View.setWebViewClient(new WebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView _View, String _Url)
			{
				// The service's pages load in the dialog; its redirect ends it
				if (!_Url.startsWith(l_Redirect))
					return false;
				l_Dialog.dismiss();
				// The redirect may carry its values in the query or the fragment; decodeUrl reads
				// both.
				Bundle l_Values = Util.decodeUrl(_Url);
				if (l_Values.getString("error") != null)
					_Listener.onFacebookError(new FacebookError(l_Values.getString("error")));
				else
				{
					// The login dialog sets the session
					if (_Action.equals(OAUTH))
						setSession(l_Values);
					_Listener.onComplete(l_Values);
				}
				return true;
			}

			@Override
			public void onReceivedError(WebView _View, int _ErrorCode, String _Description, String _FailingUrl)
			{
				l_Dialog.dismiss();
				_Listener.onError(new DialogError(_Description, _ErrorCode, _FailingUrl));
			}
		});
		l_View.loadUrl(l_Url.build().toString());
		// Cancel (back key or touch outside) reaches onCancel; dismiss() does not fire this
		// listener, so the finished paths never also report a cancel.
		l_Dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface _Dialog)
			{
				_Listener.onCancel();
			}
		});
		l_Dialog.setContentView(l_View);
		l_Dialog.show();
	}

	public String getAccessToken()
	{
		return m_AccessToken;
	}

	public void setAccessToken(String _Token)
	{
		m_AccessToken = _Token;
	}

	public long getAccessExpires()
	{
		return m_AccessExpires;
	}

	public void setAccessExpires(long _Time)
	{
		m_AccessExpires = _Time;
	}

	// The service's address: the FACEBOOK_URL meta-data of the application
	static String getUrl(Context _Context)
	{
		try
		{
			// The app's own package is always installed, so the exception below is not expected.
			return _Context.getPackageManager().getApplicationInfo(_Context.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("FACEBOOK_URL");
		}
		catch (PackageManager.NameNotFoundException e)
		{
			throw new RuntimeException(e);
		}
	}

	// Sets the session from a token and its lifetime in seconds (0: it does not expire)
	private void setSession(Bundle _Values)
	{
		// With expires_in "3600" at time T the expiry is T + 3,600,000 ms; a missing or "0" value
		// gives 0. A non-numeric value throws NumberFormatException.
		long l_ExpiresIn = Long.parseLong(_Values.getString(EXPIRES, "0"));
		setAccessToken(_Values.getString(TOKEN));
		setAccessExpires(l_ExpiresIn == 0 ? 0 : System.currentTimeMillis() + l_ExpiresIn * 1000);
	}
}
