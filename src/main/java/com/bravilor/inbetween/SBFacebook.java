/*
 * Keeps a Facebook session in the private shared preferences "facebook-session": the constructor
 * restores token and expiry, a successful login saves them, and a successful logout clears them.
 * Login, logout and feed-dialog outcomes go to native callbacks as 2 for success and 1 for any
 * error or cancel. All work uses MainActivity.GetInstance(), so the activity must exist, and it
 * must forward results through onActivityResult for login to complete.
 */
package com.bravilor.inbetween;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.bravilor.facebook.AsyncFacebookRunner;
import com.bravilor.facebook.DialogError;
import com.bravilor.facebook.Facebook;
import com.bravilor.facebook.FacebookError;
import com.bravilor.facebook.Util;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Iterator;

import org.json.JSONObject;

public class SBFacebook extends Facebook
{
 	// Constants
	private static final String SESSION_KEY 	= 	"facebook-session";
	private static final String SESSION_TOKEN	=	"access_token";
	private static final String SESSION_EXPIRES = 	"expires_in";
	
	// Construction
    SBFacebook(String _APP_ID)
    {
    	// Call superclass constructor
    	super(_APP_ID);
    	
    	// Restore session if there is one
		SharedPreferences Session = MainActivity.GetInstance().getSharedPreferences(SESSION_KEY,Context.MODE_PRIVATE);
	    // With no saved session the token is null and the expiry 0.
	    this.setAccessToken(Session.getString(SESSION_TOKEN, null));
	    this.setAccessExpires(Session.getLong(SESSION_EXPIRES, 0));
    }	

	// Public methods
    public void loginAsync(String _Permissions) 
    {
		// The permissions parameter is not used
		String[] 	Permissions = {};
		
		// Launch the dialog to facebook page
		this.authorize(MainActivity.GetInstance(),Permissions, 1234, new LoginDialogListener());
    }

    /**
     * On success the stored session is cleared and the logout callback gets 2; any of the four
     * error callbacks report 1.
     */
    public void logoutAsync()
    {
		AsyncFacebookRunner facebookRunner = new AsyncFacebookRunner(this);
		facebookRunner.logout(MainActivity.GetInstance(),new LoginRequestListener());
    }

    public void dialogAsync(String _Dialog)
    {
		// Copy passed parameters
		Bundle Params = new Bundle();
    	try 
    	{
    	    // Flattens a JSON object into string parameters, e.g. {"name":"a","link":"b"} gives
    	    // two entries; non-string values go in as their text form.
    	    JSONObject Values = new JSONObject(_Dialog);
    	    Iterator<String> i = Values.keys(); 
    	    while(i.hasNext())
    	    {
    	    	String Key = i.next();
    	    	Params.putString(Key, Values.getString(Key));
    	    }
    	} 
    	catch (Exception e)
    	{
			e.printStackTrace();
			// On bad JSON the failure is reported and no dialog opens.
			NativeDialogCallback(1);
			return;
    	}
		
		
        // Always opens the "feed" dialog; the JSON only supplies its parameters.
        this.dialog(MainActivity.GetInstance(), "feed", Params, new DialogListener() 
        {
			@Override
			public void onFacebookError(FacebookError e) 
			{
				NativeDialogCallback(1);
			}
			
			@Override
			public void onError(DialogError e) 
			{
				NativeDialogCallback(1);
			}

			@Override
			public void onComplete(Bundle values) 
			{
				NativeDialogCallback(2);
			}

			@Override
			public void onCancel() 
			{
				NativeDialogCallback(1);
			}
        });
    }
    
    public void onActivityResult(int _RequestCode, int _ResultCode, Intent _Data) 
    {
 		// Passes every result on; authorizeCallback handles the one from the login launched with
 		// request code 1234.
 		this.authorizeCallback(_RequestCode, _ResultCode, _Data);
    }

    // Private classes
	// Login Dialog listener class
	private class LoginDialogListener implements DialogListener 
	{
		@Override
		public void onComplete(Bundle values) 
		{
			// Update facebook parameters
			Util.logd("Facebook", " NO Message: onComplete");
	    	SharedPreferences.Editor Editor = MainActivity.GetInstance().getSharedPreferences(SESSION_KEY,Context.MODE_PRIVATE).edit();
            // The token and expiry are read here, after authorize has filled them in, so the next
            // construction restores this session.
            Editor.putString(SESSION_TOKEN, getAccessToken());
            Editor.putLong(SESSION_EXPIRES,getAccessExpires());
            Editor.commit();
            NativeLoginCallback(2);
		}

        @Override
        public void onFacebookError(FacebookError e) 
        {
			Util.logd("Facebook", "Message: onFacebookError");
			// Errors show an alert as well as reporting 1; a cancel reports 1 silently.
			MainActivity.ShowAlert("Facebook error", "Internal Facebook error");
            NativeLoginCallback(1);
        }

        @Override
        public void onError(DialogError e) 
        {
			Util.logd("Facebook", "Message: onError");
			MainActivity.ShowAlert("Connection error", "Check your internet connection");
            NativeLoginCallback(1);
        }

        @Override
        public void onCancel() 
        {
			Util.logd("Facebook", " NO Message: onCancel");
            NativeLoginCallback(1);
        }
    }
	
	// LoginRequest listener class 
	private class LoginRequestListener implements AsyncFacebookRunner.RequestListener 
	{
		@Override
		public void onComplete(String response, Object state) 
		{
			// Clear facebook parameters
			SharedPreferences.Editor Editor = MainActivity.GetInstance().getSharedPreferences(SESSION_KEY,Context.MODE_PRIVATE).edit();
			// Removes both the token and the expiry keys.
			Editor.clear();
			Editor.commit();
			NativeLogoutCallback(2);
		}

		@Override
		public void onIOException(IOException e, Object state) 
		{
			// Report error
			NativeLogoutCallback(1);
		}

		@Override
		public void onFileNotFoundException(FileNotFoundException e, Object state) 
		{
			// Report error
			NativeLogoutCallback(1);
		}

		@Override
		public void onMalformedURLException(MalformedURLException e, Object state) 
		{
			// Report error
			NativeLogoutCallback(1);
		}

		@Override
		public void onFacebookError(FacebookError e, Object state) 
		{
			// Report error
			NativeLogoutCallback(1);
		}
	}
	
    // Private native methods
    static native void NativeLoginCallback(int _ResultCode);
    static native void NativeLogoutCallback(int _ResultCode);
    static native void NativeDialogCallback(int _ResultCode);
}
