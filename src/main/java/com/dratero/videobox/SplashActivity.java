package com.dratero.videobox;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;

import com.google.android.gms.ads.AdListener;
import com.dratero.videobox.admob.AdConfig;
import com.dratero.videobox.admob.AdWrapper;
import com.dratero.videobox.config.ConnectionChecker;
import com.dratero.videobox.utils.Logger;

// Splash Activity show splash screen first 2 seconds
// or show interstitial until user close it.
public class SplashActivity extends Activity {

	private Context context;
	
	private boolean delayElapsed = false;
	
	AdWrapper interstitialAd;
	
	/**
	 * A load failure or a closed ad opens main at once, so a failed load can end the splash before
	 * the delay.
	 */
	private void loadInterstitial() {
		String adUnitId = context.getString(R.string.interstitial_unit_id_cp_s2h);
		interstitialAd = new AdWrapper(context, adUnitId);
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				Logger.logInfo("", "====:s_ok");
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				Logger.logInfo("", "====:s_e" + errorCode);
				goToMain(true);
			}

			@Override
			public void onAdClosed() {
				super.onAdClosed();
				goToMain(true);
			}
		});
	}

	@Override
	public void onBackPressed() {
		// do not allow back
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		
		setContentView(R.layout.splash_layout);

		context = this;

		boolean canShowInterstitial = AdConfig.shouldShowSplashAd(context) && AdConfig.isAdEnabled(context) &&
				ConnectionChecker.isConnected(context);
		
		// When the delay ends, an ad that has not loaded is dropped and main opens instead.
		int delay = 2000;
		if (canShowInterstitial) {
			loadInterstitial();
			delay = 5000;
		}
		
		// show the splash for 2 seconds, or give the ad up to 5 seconds to load
		new Handler().postDelayed(new Runnable() {
			public void run() {
				delayElapsed = true;
				tryShowAd(false);
			}
		}, delay);
	}

	/**
	 * With false, goToMain falls back to the delayElapsed field, which the timer has already set.
	 */
	void tryShowAd(boolean adClosed) {
		if (interstitialAd != null && interstitialAd.isLoaded()) {
			// Main is not opened here; onAdClosed opens it when the user dismisses the ad.
			interstitialAd.show();
			
			AdConfig.increaseCounter(context);
			AdConfig.onSplashAdShown(context);
			AdConfig.increaseShowCount(context);
		} else {
			goToMain(adClosed);
		}
	}

	/**
	 * Opens main when the ad was closed or the delay has elapsed; otherwise the splash stays.
	 */
	void goToMain(boolean adClosed) {
		// the main screen has already been started
		if (isFinishing()) {
			return;
		}
		if (adClosed) {
			Intent i = new Intent();
			i.setClass(this, MainActivity.class);
			startActivity(i);
			finish();
		} else if (delayElapsed) {
			Intent i = new Intent();
			i.setClass(this, MainActivity.class);
			startActivity(i);
			finish();
		}
	}

}
