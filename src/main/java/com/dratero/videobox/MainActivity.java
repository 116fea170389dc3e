/*
 * Hosts the main tab screen, opens selected videos, puts an interstitial ad in front of playback
 * when ads allow it, and asks for a second back press before exiting. Tab clicks reach
 * FragmentSwitcher through onTabChecked. A selected video is either played at once or kept in
 * pendingVideo until the ad listener's onAdClosed plays it. Each onResume rebuilds that ad
 * listener. onCreate sets the preferred region once per install, records the install time, and may
 * post a notification for a stored unwatched video. The timer and the static flags carry the
 * two-second back-press window between presses.
 */
package com.dratero.videobox;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.dratero.videobox.admob.AdConfig;
import com.dratero.videobox.admob.AdManager;
import com.dratero.videobox.admob.AdReleaser;
import com.dratero.videobox.admob.AdWrapper;
import com.dratero.videobox.config.ConnectionChecker;
import com.dratero.videobox.db.TubeVideosDb;
import com.dratero.videobox.model.YouTubeVideo;
import com.dratero.videobox.ui.fragment.FragmentSwitcher;
import com.dratero.videobox.ui.me.settings.SettingsPreferences;
import com.dratero.videobox.ui.videoboxplayer.VideoPlayerLauncher;
import com.dratero.videobox.ui.widget.MMTabHost;
import com.dratero.videobox.utils.Logger;
import com.dratero.videobox.utils.NetworkUtils;
import com.dratero.videobox.utils.PreferenceUtils;
import com.dratero.videobox.utils.ResourceUtils;
import com.dratero.videobox.utils.VideoNotifier;

import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends AppCompatActivity implements VideoSelectListener, MMTabHost.OnTabCheckedListener {
	
	private static final String TAG = MainActivity.class.getSimpleName();
	
	private Context context;
	
	private MMTabHost tabHost;
	private FragmentSwitcher fragmentSwitcher;
	
	private AdWrapper interstitialAd;
	/**
	 * Holds the video that waits while an interstitial is on screen. onVideoSelected sets it and
	 * the ad listener's onAdClosed uses it.
	 */
	private YouTubeVideo pendingVideo;
	
	/**
	 * These flags are static, so every instance of this activity shares the exit state. The
	 * Timer's background thread writes them as well as the UI thread.
	 */
	private static Boolean exitPending = false;
	private static Boolean exiting = false;
	private Timer timer = new Timer();
	/**
	 * Closes the back-press window. After it runs, the next back press shows the hint again
	 * instead of finishing.
	 */
	private TimerTask exitTask = new TimerTask() {
		@Override
		public void run() {
			exitPending = false;
			exiting = true;
		}
	};
	
	private void selectTab(int index) {
		fragmentSwitcher.showFragment(index);
	}
	
	/**
	 * Null is ignored. The third argument is false only on a mobile-data-only connection with auto
	 * playback turned off in settings, and true in every other case.
	 */
	private void openVideo(YouTubeVideo video) {
		if (video != null) {
			if (NetworkUtils.isMobileDataOnly(context) &&
					!SettingsPreferences.isAutoPlaybackEnabled(context)) {
				VideoPlayerLauncher.play(context, video, false, "home");
			} else {
				VideoPlayerLauncher.play(context, video, true, "home");
			}
		}
	}
	
	private void setupInterstitial() {
		// Sets nothing up unless ads are enabled and the device is connected. AdManager may also
		// return null, which leaves interstitialAd as it was.
		if (AdConfig.isAdEnabled(context) && ConnectionChecker.isConnected(context)) {
			interstitialAd = AdManager.getInterstitialAd(context);
			if (interstitialAd != null) {
				interstitialAd.setAdListener(new AdListener() {
					@Override
					public void onAdLoaded() {
						Logger.logInfo("", "====:h_ok");
					}

					@Override
					public void onAdFailedToLoad(int errorCode) {
						Logger.logInfo("", "====:h_e" + errorCode);
						AdManager.setLoadFailed(true);
					}

					@Override
					public void onAdClosed() {
						super.onAdClosed();
						// play the video that was held back by the ad
						openVideo(pendingVideo);
						// Reloads the same wrapper so that an ad is ready for the next selection.
						interstitialAd.reload();
					}
				});
			}
		}
	}
	
	@Override
	public void onTabChecked(int checkedIndex, boolean force) {
		selectTab(checkedIndex);
	}
	
	void initTabs() {
		fragmentSwitcher = FragmentSwitcher.getInstance(this, R.id.fl_content, true);
		fragmentSwitcher.showFragment(0);
		
		tabHost = findViewById(R.id.tab_host);
		tabHost.setOnCheckedChangeListener(this);
		tabHost.setChecked(0);
	}
	
	@Override
	public void onVideoSelected(YouTubeVideo video) {
		// Cleared first so that a later ad close cannot replay a video from an earlier selection.
		pendingVideo = null;

		if (AdConfig.shouldShowVideoAd(context)) {
			// If show() returns false, or no interstitial was built (for example because the
			// device was offline at resume), the video plays at once.
			if (video != null && interstitialAd != null && interstitialAd.show()) {
				// the video is opened once the ad is closed
				pendingVideo = video;
			
				AdConfig.increaseCounter(context);
				AdConfig.increaseShowCount(context);
				AdConfig.saveVideoAdTime(context);
			} else {
				openVideo(video);
			}
		} else {
			openVideo(video);
		}
	}
	
	void applyInitialCountry() {
		// Runs only until the flag is stored. A locale country that appears in the country_codes
		// array becomes the preferred region; any other country leaves the region as it is.
		if (!PreferenceUtils.getBoolean(context, "set_init_country_code", false)) {
			String country = getResources().getConfiguration().locale.getCountry();
			String[] countries = ResourceUtils.getStringArrayResource(context, R.array.country_codes);
			if (!TextUtils.isEmpty(country) && countries != null && Arrays.asList(countries).contains(country)) {
				SettingsPreferences.setPreferredRegion(context, country);
			}
			// Stored even when the country did not match, so the check is never repeated.
			PreferenceUtils.putBoolean(context, "set_init_country_code", true);
		}
	}

	// intercept back to make sure user want to leave app
	@Override
	public void onBackPressed() {
		// The first press shows the hint and opens a two-second window. A second press inside that
		// window finishes the activity.
		if (!exitPending) {
			exitPending = true;
			Toast.makeText(this, getString(R.string.quit_hints),	Toast.LENGTH_SHORT).show();
			// A TimerTask runs only once, so each first press schedules a new one that runs exitTask.
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					exitTask.run();
				}
			}, 2000);
		} else {
			exitPending = false;
			exiting = true;
			this.finish();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		context = this;

		applyInitialCountry();
		initTabs();
		
		// set check time to start
		if (ConnectionChecker.getInstallTime(context) == 0) {
			// An install time of 0 means none has been recorded, so only the first launch's time
			// is written.
			ConnectionChecker.recordInstallTime(context);
		}
		// Counted on every creation, in addition to the count that onVideoSelected adds when an ad
		// is shown.
		AdConfig.increaseCounter(context);

		// show a notification for a stored video
		if (VideoBoxApp.forceVideoNotification) {			
			// The forceVideoNotification flag skips both the connectivity check and the schedule
			// check.
			YouTubeVideo video = TubeVideosDb.getInstance().getRandomUnwatchedVideo();
			new VideoNotifier().showVideoNotification(context, video);
			ConnectionChecker.recordRecommendNotificationShown(context);
		} else if (ConnectionChecker.isConnected(context)) {
			if (ConnectionChecker.shouldShowRecommendNotification(context)) {
				YouTubeVideo video = TubeVideosDb.getInstance().getRandomUnwatchedVideo();
				new VideoNotifier().showVideoNotification(context, video);
				ConnectionChecker.recordRecommendNotificationShown(context);
			}
		}
		
		SettingsPreferences.clearListeners();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		FragmentSwitcher.reset();
		AdManager.release();
		AdReleaser.release();
		SettingsPreferences.clearListeners();
		// Cancelling drops any pending exit-window task, so it cannot run after the activity is
		// destroyed.
		timer.cancel();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Because setupInterstitial runs here, the ad wrapper and its listener are built again
		// each time the screen returns to the foreground.
		super.onResume();
		
		// load interstitial ad for video select
		setupInterstitial();
	}
	
}
