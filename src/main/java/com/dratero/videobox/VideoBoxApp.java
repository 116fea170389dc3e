/*
 * Performs process-wide setup: it keeps the application context for static access, applies default
 * settings, sets the log level and starts Flurry analytics with uncaught-exception capture.
 */
package com.dratero.videobox;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.dratero.videobox.ui.me.settings.SettingsActivity;
import com.dratero.videobox.utils.Logger;

public class VideoBoxApp extends Application {
	
	private static Context appContext;
	
	/**
	 * Returns null before onCreate and after onTerminate. Loaders build their main-thread Handler
	 * from this context.
	 */
	public static Context getAppContext() {
		return appContext;
	}

	/**
	 * When true, MainActivity posts the stored-video notification on every creation.
	 */
	public static boolean forceVideoNotification = false;
	
	public static String testDeviceId = "YOUR_TEST_DEVICE_ID_1";
	public static String[] testDeviceIds = {
		"YOUR_TEST_DEVICE_ID_1",
		"YOUR_TEST_DEVICE_ID_2"
	};

	@Override
	public void onCreate() {
		super.onCreate();
		
		appContext = this;

		SettingsActivity.initDefaults(this);
		
		Logger.setLogLevel(Log.INFO);
		
		new FlurryAgent.Builder()
			    .withLogEnabled(false)
			    .withCaptureUncaughtExceptions(true)
			    .build(this, "YOUR_FLURRY_API_KEY");

	}

	@Override
	public void onTerminate() {
		appContext = null;
		super.onTerminate();
	}
}
