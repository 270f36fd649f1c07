/*
 * Hosts a native game in a full-screen NativeActivity: onCreate loads the native libraries,
 * installs an SBView as the soft-keyboard target, sets a landscape orientation and, for package
 * names not ending in ".amzn" or ".amzn.full", starts push messaging and the store. Most helpers
 * are static and reach the activity through m_Instance, m_View and m_Handler, so they need
 * onCreate to have run first. Keyboard requests are posted to m_Handler, which drives the input
 * method on the thread that ran onCreate, and its ResultReceiver records whether the keyboard is
 * up. Activity results fan out to the Facebook session, the store and the native context's
 * listeners.
 */
package com.bravilor.inbetween;

import android.app.AlertDialog;
import android.app.NativeActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ResultReceiver;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.amazon.ags.api.AGResponseCallback;
import com.amazon.ags.api.AGResponseHandle;
import com.amazon.ags.api.AmazonGamesCallback;
import com.amazon.ags.api.AmazonGamesClient;
import com.amazon.ags.api.AmazonGamesFeature;
import com.amazon.ags.api.AmazonGamesStatus;
import com.amazon.ags.api.achievements.AchievementsClient;
import com.amazon.ags.api.achievements.UpdateProgressResponse;
import com.arellomobile.android.push.PushManager;
import com.g5e.KDNativeContext;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class MainActivity extends NativeActivity 
{
	// Keyboard handler messages
	private static final int HIDE_KEYBOARD = 0;
	private static final int SHOW_KEYBOARD = 1;

	// Protected members
	// Keyboard
	protected static Handler		m_Handler;
	/**
	 * Set only from the input method's reported result, so it shows what the keyboard last did
	 * rather than what was last requested.
	 */
	protected static boolean		m_IsKeyboardActive;
	protected static ResultReceiver	m_SoftKeyboardStateResultReceiver;

	// Activity
	protected static MainActivity 	m_Instance;
	/**
	 * Static so the keyboard handler and the static helpers can reach the single view without an
	 * activity reference.
	 */
	protected static SBView			m_View;

	// Communication
	protected SBStore				m_Store;
	protected SBFacebook			m_Facebook;

	/**
	 * Stays null if loading "xpromo" fails, which is why onActivityResult checks it before walking
	 * its listeners.
	 */
	protected KDNativeContext		m_NativeContext;
	// Private members
	private static MainActivity 	m_PushwooshContext = null;
	/**
	 * Holds the dialog from ShowProgressDialog so HideProgressDialog can dismiss it; null when
	 * none is shown.
	 */
	protected ProgressDialog        m_ProgressDialog;
	
	// Static methods
	public static MainActivity GetInstance()
	{
		// Null until the first onCreate has run.
		return m_Instance;
	}
	
	// Public methods
	@Override 
    protected void onCreate(Bundle savedInstanceState) 
	{
		// Hide system title bar
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	
    	// Set color format for the EGL
        getWindow().setFormat(PixelFormat.RGBA_8888);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The order matters: "xpromo" must be loaded before KDNativeContext is built and started,
        // and "bass" before "game". Any load failure skips the rest of this block, is only
        // printed, and the activity carries on.
        try
        {
        	System.loadLibrary("xpromo");       
        	m_NativeContext = new KDNativeContext(this);
    		m_NativeContext.start();  
            System.loadLibrary("bass");  
        	System.loadLibrary("game");
            System.out.println();
        }
        catch (UnsatisfiedLinkError use)
        {
        	use.printStackTrace();
        }
        
        // Create keyboard view
	    m_View = new SBView(this);	        

	    // Set view layout params for the keyboard
	    m_View.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));

	    // Finish creation of the activity
	    super.onCreate(savedInstanceState);
	    
    	// Set view layout params and the view itself for the activity
	    getWindow().setContentView(m_View); 
	    
        // Create handler used for request of showing and hiding the keyboard
        m_Handler = new Handler()
        {
	        @Override
	        public void handleMessage(Message _Msg)
	        {
		        // Messages are handled on the looper of the thread that ran onCreate and only
		        // after onCreate returns, so m_Instance, assigned further down, is already set
		        // here.
		        InputMethodManager m = (InputMethodManager) m_Instance.getSystemService(Context.INPUT_METHOD_SERVICE);
		        
		        // Any message other than SHOW_KEYBOARD, not just HIDE_KEYBOARD, hides the
		        // keyboard.
		        if (_Msg.what == SHOW_KEYBOARD) 
		        {
			        // The view must be enabled, focusable and focused before showSoftInput, or the
			        // input method has no target to attach to.
			        m_View.setEnabled(true);
			        m_View.setFocusable(true);
			        m_View.setFocusableInTouchMode(true);
			        m_View.requestFocus();
			        // The outcome arrives asynchronously in m_SoftKeyboardStateResultReceiver, not
			        // as this call's return value.
			        m.showSoftInput(m_View, InputMethodManager.SHOW_FORCED, m_SoftKeyboardStateResultReceiver);
		        } 
		        else 
		        {
			        // Hides first, while the view still holds focus and a window token, and only
			        // then makes it unfocusable.
			        m.hideSoftInputFromWindow(m_View.getWindowToken(), 0, m_SoftKeyboardStateResultReceiver);
			        m_View.setFocusable(false);
			        m_View.setFocusableInTouchMode(false);
			        m_View.setEnabled(false);
		        }
	        }
        };

	    // Create listener for request of showing and hiding the keyboard
        m_SoftKeyboardStateResultReceiver = new ResultReceiver(m_Handler) 
        {
	        @Override
	        protected void onReceiveResult(int _ResultCode, Bundle _ResultData) 
	        {
		        // The keyboard counts as active for RESULT_SHOWN or RESULT_UNCHANGED_SHOWN; both
		        // hidden codes and any unknown code give false.
		        m_IsKeyboardActive = (_ResultCode == InputMethodManager.RESULT_SHOWN || _ResultCode == InputMethodManager.RESULT_UNCHANGED_SHOWN);
		        
		        String Result;
		        // The switch only builds a readable name for the log line below.
		        switch (_ResultCode) 
		        {
		        	case InputMethodManager.RESULT_HIDDEN: 
		        		Result = "RESULT_HIDDEN";
		        		break;
		        	case InputMethodManager.RESULT_SHOWN: 
		        		Result = "RESULT_SHOWN";
		        		break;
		        	case InputMethodManager.RESULT_UNCHANGED_HIDDEN: 
		        		Result = "RESULT_UNCHANGED_HIDDEN";
		        		break;
		        	case InputMethodManager.RESULT_UNCHANGED_SHOWN: 
		        		Result = "RESULT_UNCHANGED_SHOWN";
		        		break;
		        	default: 
		        		Result = "Unknown";
		        		break;
		        }

		        Log.i("SoftKeyboardStateResultReceiver", "onReceiveResult(" + Result + ")");
	        }
        };
	    // Set static pointer to actual instance of the activity and initial state of the listener
	    m_Instance = this;
	    // Statics outlive the activity object, so the flag is reset for each new instance.
	    m_IsKeyboardActive = false;

        // Needs m_Instance, so it must come after the assignment above.
        SetOrientation();

        if (!getPackageName().endsWith(".amzn") && !getPackageName().endsWith(".amzn.full"))
        {
	        // Create Pushwoosh manager
	        try
            {
	        	String PushwooshID;
	        	// Only the ".full" suffix picks the full app ID; every other non-Amazon package
	        	// uses the plain one.
	        	if (getPackageName().endsWith(".full"))
	        		PushwooshID = "PUSHWOOSH_APP_ID_FULL";
	        	else
	        		PushwooshID = "PUSHWOOSH_APP_ID";

		        // m_PushwooshContext is set only if startup returns normally, so sendTag stays a
		        // no-op after any failure here.
		        new PushManager(this,PushwooshID,"GCM_SENDER_ID").onStartup(this);
                m_PushwooshContext = this;
            }
	        catch (Throwable e)
            {
		        // Throwable is caught so that a push setup failure, including a linkage error,
		        // never aborts onCreate.
		        Log.e("Pushwoosh",e.toString());
            }

	        // Create store provider (Amazon builds create it in CreateStore)
            if (!getPackageName().contains(".amzn"))
                m_Store = new SBStore();
        }
    }

    /**
     * Exits the whole process after the normal teardown, so static fields and native library state
     * are not carried into the next launch.
     */
    @Override
    protected void onDestroy() 
	{
    	super.onDestroy();  
    	System.runFinalizersOnExit(true);
    	System.exit(0);
    }

    // Static methods
    static boolean IsKeyboardActive() 
	{
		return m_IsKeyboardActive;
	}

    static void ShowKeyboard() 
	{
        // Safe to call from any thread because the work is posted to m_Handler; m_Handler is null
        // until onCreate has run.
        m_Handler.sendEmptyMessage(SHOW_KEYBOARD);
	}

    static void HideKeyboard() 
	{
        m_Handler.sendEmptyMessage(HIDE_KEYBOARD);
	}
    
    /**
     * Keeps the activity in landscape: sensor landscape when auto-rotate is on, otherwise a fixed
     * landscape or reverse landscape.
     */
    static void SetOrientation()  
    {         
    	// Get current and desired orientation
    	int CurrentOrientation = m_Instance.getRequestedOrientation();
    	int DeviceScreenOrientation = GetDeviceScreenOrientation();

        // Check if device supports autorotation
        boolean IsAutorotationOn = Settings.System.getInt(m_Instance.getContentResolver(),Settings.System.ACCELEROMETER_ROTATION,1) != 0;
        // The setting defaults to 1 when it is missing, so a device without it counts as
        // auto-rotating.
        if (IsAutorotationOn)
        {
            // Requests the orientation only when it differs, avoiding a redundant request.
            if (CurrentOrientation != ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE)
            {
                m_Instance.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
        }
        else
        {
            // Keep the requested orientation if it is already a landscape one
            if ((CurrentOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) ||
                (CurrentOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE))
            {
                // An explicitly landscape orientation is left unchanged even if the device now
                // lies the other way.
                return;
            }

            // Use the device orientation if it is landscape, otherwise force landscape
            if ((DeviceScreenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) ||
                (DeviceScreenOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE))
            {
                // Keeps the side the device is already turned to, so reverse landscape is not
                // flipped.
                m_Instance.setRequestedOrientation(DeviceScreenOrientation);
            }
            else
            {
                // A device held in portrait gets plain landscape.
                m_Instance.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }
     }
     
     /**
      * Maps the display rotation to an orientation by first working out the device's natural
      * shape. Example: a phone showing 1920x1080 at ROTATION_90 has width greater than height, so
      * the first branch gives LANDSCAPE; a tablet showing 1280x800 at ROTATION_0 takes the second
      * branch and also gives LANDSCAPE, while at ROTATION_90 it gives PORTRAIT.
      */
     static int GetDeviceScreenOrientation()
     {
        // Get device display and natural orientation of the device
        Display Display = m_Instance.getWindowManager().getDefaultDisplay();   
        DisplayMetrics DisplayMetrics = new DisplayMetrics();
        int					DisplayRotation	= Display.getRotation();   
        Display.getMetrics(DisplayMetrics);
        
        // Get current screen resolution in pixels
        int Width = DisplayMetrics.widthPixels;
        int Height = DisplayMetrics.heightPixels;
               
        // Returned as is if the rotation matches none of the four cases.
        int Orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        
        // Calculate orientation identifier for current orientation mode
        if (((DisplayRotation == Surface.ROTATION_0) || (DisplayRotation == Surface.ROTATION_180)) && (Height > Width) ||
            ((DisplayRotation == Surface.ROTATION_90) || (DisplayRotation == Surface.ROTATION_270)) && (Width > Height))
        {
            switch(DisplayRotation)
            {
	            case Surface.ROTATION_0: 
	            	Orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	            	break;            
	            case Surface.ROTATION_90: 
	            	Orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
	            	break;            	
	            case Surface.ROTATION_180: 
	            	Orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
	            	break;            
	            case Surface.ROTATION_270: 
	            	Orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
	            	break;
            }
            
        }
        else
        {
            switch(DisplayRotation)
            {
	            case Surface.ROTATION_0: 
	            	Orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
	            	break;
	            case Surface.ROTATION_90:
	            	Orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	            	break;
	            case Surface.ROTATION_180: 
	            	Orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
	            	break;
	            case Surface.ROTATION_270: 
	            	Orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
	            	break;
            }
        }
        
        return Orientation;
    }
    
     static int GetScreenOffTimeout() 
     {
         // Returns -1 when the setting is missing.
         return Settings.System.getInt(m_Instance.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT,-1);
     }

     static void SetScreenOffTimeout(int _Timeout)
     { 
         // Writes the system-wide timeout, not a value private to this app.
         Settings.System.putInt(m_Instance.getContentResolver(),Settings.System.SCREEN_OFF_TIMEOUT,_Timeout);
     }
    
     static String GetObbPath()
     { 
     	// Empty string when the launching intent has no "KD_OBB_PATH" extra; otherwise the extra's
     	// value is turned into a string.
     	return m_Instance.getIntent().hasExtra("KD_OBB_PATH") ? m_Instance.getIntent().getExtras().get("KD_OBB_PATH").toString() : "";
     }

     static String GetApkPath()
     { 
     	// Path of the installed APK file.
     	return m_Instance.getApplicationInfo().sourceDir;
     }
     
     static String GetLocale()
     { 
     	// Language and country joined by an underscore, for example "en_US".
     	return Locale.getDefault().toString();
     }
    
	static void OpenURL(String url) 
	{
		m_Instance.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
	}
     
     /**
      * Replaces any earlier session object; only the latest one receives activity results.
      */
     public SBFacebook CreateFacebook(String _ApplicationID)
     {
    	 // Create facebook with given identifier
    	 m_Facebook = new SBFacebook(_ApplicationID);
    	 
    	 return m_Facebook;
     }
     
     @Override
     protected void onActivityResult(int requestCode, int resultCode, Intent data) 
     {
    	 // Every result goes to each receiver regardless of request code, in this order: Facebook,
    	 // store, native listeners, then the base class.
    	 if (m_Facebook != null)
         {
    		 m_Facebook.onActivityResult(requestCode,resultCode,data);
         }
    	 
    	 if (m_Store != null)
         {
    		 m_Store.onActivityResult(requestCode,resultCode,data);
         }

    	 if (m_NativeContext != null)
         {
    		 for (KDNativeContext.OnResultListener Listener : m_NativeContext.onResultListeners)
    			 Listener.onActivityResult(requestCode,resultCode,data);
         }
    	 
    	 super.onActivityResult(requestCode, resultCode, data);
     }
     
     public SBStore CreateStore()
     {
    	 // Amazon package names get a new store on every call; other builds return the one made in
    	 // onCreate, or null if none was made.
    	 if (getPackageName().contains(".amzn"))
    	 {
    		 m_Store = new SBStore();
    	 }
    	 
    	 return m_Store;
     }
     
     public SBStore GetStore()
     {
    	 return m_Store;
     }
     
     public static void ShowAlert(final String title, final String text)
     {
    	 // Can be called from any thread; the dialog is built on the UI thread.
    	 m_Instance.runOnUiThread(new Runnable() 
 		{
 			@Override
 			public void run() 
 			{
 				AlertDialog.Builder alertBuilder = new AlertDialog.Builder(MainActivity.m_Instance);
 				alertBuilder.setTitle(title);
 				alertBuilder.setMessage(text);
 				// A null listener means OK only dismisses the dialog.
 				alertBuilder.setNeutralButton("OK", null);
 				alertBuilder.create().show();
			}
		});
     }

    public static void ShowAlert2(final String message)
    {
        m_Instance.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                 AlertDialog.Builder bld = new AlertDialog.Builder(MainActivity.GetInstance());
                 bld.setMessage(message);
                 bld.setNeutralButton("OK", null);
                 bld.create().show();
            }
        });
    }

    public static void ShowProgressDialog(final String message)
    {
        m_Instance.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Built on the UI thread; the reference is kept so HideProgressDialog can dismiss
                // it later.
                m_Instance.m_ProgressDialog = new ProgressDialog(m_Instance);
                m_Instance.m_ProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                m_Instance.m_ProgressDialog.setMessage(message);
                m_Instance.m_ProgressDialog.show();
            }
        });
    }

    public static void HideProgressDialog()
    {
        // The null check makes a repeat hide, or a hide with no dialog shown, do nothing.
        if (m_Instance.m_ProgressDialog != null)
        {
            m_Instance.m_ProgressDialog.dismiss();
            m_Instance.m_ProgressDialog = null;
        }
    }

    //  Amazon GameCircle
    AmazonGamesClient agsClient = null;

    // Callback: Initialize the GameClient instance when connection is established
    AmazonGamesCallback agsCallback = new AmazonGamesCallback()
    {
        @Override
        public void onServiceNotReady(AmazonGamesStatus status)
        {
            // agsClient stays null, so the GameCircle calls below do nothing.
            Log.d("GameCircle","Can't connect to GameCircle");
        }

        @Override
        public void onServiceReady(AmazonGamesClient amazonGamesClient)
        {
            agsClient = amazonGamesClient;
        }
    };

    /**
     * Does anything only for package names ending in ".amzn" or ".amzn.full". The connection
     * completes later: agsClient is set only when agsCallback reports the service ready.
     */
    public static void InitGameCircle()
    {
        if (m_Instance.getPackageName().endsWith(".amzn") || m_Instance.getPackageName().endsWith(".amzn.full"))
        {
            // Selecting which GameCircle features to initialize
            EnumSet<AmazonGamesFeature> gameFeatures = EnumSet.of(AmazonGamesFeature.Achievements);

            // Initializing the connection with GameCircle
            AmazonGamesClient.initialize(m_Instance, m_Instance.agsCallback, gameFeatures);
        }
    };

    public static void FinishGameCircle()
    {
        // Only drops the reference so later GameCircle calls do nothing.
        m_Instance.agsClient = null;
    };

    public static void UpdateGameCircleAchievement(String achievementId, float value)
    {
        // Skipped silently until the service is ready or after FinishGameCircle.
        if (m_Instance.agsClient != null)
        {
            AchievementsClient acClient = m_Instance.agsClient.getAchievementsClient();
            AGResponseHandle<UpdateProgressResponse> handle = acClient.updateProgress(achievementId, value);

            //  Callback: Track the progress of an achievement
            handle.setCallback(new AGResponseCallback<UpdateProgressResponse>()
            {
                @Override
                public void onComplete(UpdateProgressResponse result)
                {
                    // Only failures are logged; success needs no action.
                    if (result.isError())
                    {
                        Log.d("GameCircle", "Can't update achievement: " + achievementId);
                    }
                }
            });
        }
    }

    public static void ShowGameCircleOverlay()
    {
        if (m_Instance.agsClient != null)
        {
            AchievementsClient acClient = m_Instance.agsClient.getAchievementsClient();
            acClient.showAchievementsOverlay();
        }
    }

    /**
     * Sends one tag as a single-entry map. It does nothing when push startup failed or was never
     * run, as in Amazon builds.
     */
    public static void sendTag(String _name, Object _value)
    {
        if (m_PushwooshContext != null)
        {
            try
            {
                Map<String, Object> tags = new HashMap<String, Object>();
                tags.put(_name,_value);
                PushManager.sendTags(m_PushwooshContext,tags,null);
            } catch (Throwable e)
            {
                Log.e("Pushwoosh",e.toString());
            }
        }
    }

    public static boolean IsTablet()
    {
        DisplayMetrics metrics = new DisplayMetrics();
        Display display = ((WindowManager)m_Instance.getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        display.getMetrics(metrics);

        // Diagonal in inches: pixel diagonal over dots per inch. Example: 1280x800 at 160 dpi on
        // both axes gives sqrt(2278400 / 25600) = sqrt(89), about 9.43.
        double diagonal = Math.sqrt((metrics.widthPixels * metrics.widthPixels + metrics.heightPixels * metrics.heightPixels) / (metrics.xdpi * metrics.ydpi));
        // Rounds to the nearest inch, so 6.5 inches becomes 7 and counts as a tablet, while 9.43
        // becomes 9.
        double diagonalRounded = Math.floor(diagonal + 0.5);
        return (diagonalRounded >= 7.0);
    }

}
