/*
 * Supplies the discover videos of one category, either page by page from DiscoverTubeVideosDb or
 * from the network, and delivers them to the caller's callback on the main looper. On a forced
 * refresh it first uses any videos held back in the temp table. Otherwise it fetches, keeps the
 * newest 10 as the visible batch and parks the older ones in the temp table for the next refresh.
 * Without refresh, DiscoverPager serves stored rows until it reports exhaustion, and then a
 * network fetch appends more. startDelayTimer and delayPassed decide whether a network result is
 * delivered at once or 500 ms later.
 */
package com.dratero.videobox.loader;

import android.os.CountDownTimer;
import android.os.Handler;

import com.dratero.videobox.VideoBoxApp;
import com.dratero.videobox.db.DiscoverTubeVideosDb;
import com.dratero.videobox.model.YouTubeVideo;

import java.util.ArrayList;
import java.util.List;

public class DiscoverLoader {
	
	private static String TAG = DiscoverLoader.class.getSimpleName();

	private VideoListRequest request;
	private VideoListRequest.Callback callback;
	
	private DiscoverPager pager;
	
	private boolean forceRefresh = false;

	/**
	 * Posts callbacks to the main looper, so delivery happens on the UI thread whichever thread
	 * runs load().
	 */
	Handler handler = new Handler(VideoBoxApp.getAppContext().getMainLooper());
	
	private boolean delayPassed = false;
	
	public DiscoverLoader(VideoListRequest request, DiscoverPager pager, boolean forceRefresh, VideoListRequest.Callback callback) {
		this.request = request;
		this.pager = pager; 
		this.callback = callback;
		this.forceRefresh = forceRefresh;

		if (this.forceRefresh) {
			// A refresh must reach the network even after an earlier fetch marked the request as
			// having no more data.
			this.request.clearNoMoreData();
		}
		
		// TAG is static, so each new loader overwrites it for every instance.
		TAG = this.request.getCategory();
	}
	
	public void load() {
		if (this.forceRefresh) {
			
			// check temp table for stored data
			final List<YouTubeVideo> videos = DiscoverTubeVideosDb.getInstance().getTempVideos(this.request.getCategory());
			
			if (videos != null && videos.size() > 0) {
				// The held-back videos are used up here, so the next refresh goes to the network.
				DiscoverTubeVideosDb.getInstance().deleteTempCategory(this.request.getCategory());
				
				// save videos to database
				saveToDb(videos);

				if (this.callback != null) {
					handler.postDelayed(new Runnable() {
	                    @Override
	                    public void run() {
	                    	callback.onSuccess(videos);
	                    }
					}, 1000);
				}
			} else {
				VideoListRequest.Callback<List<YouTubeVideo>> callback = new VideoListRequest.Callback<List<YouTubeVideo>>() {
					@Override
					public void onFailure() {
						if (DiscoverLoader.this.callback != null) {
							DiscoverLoader.this.callback.onFailure();
						}
					}

					@Override
					public void onSuccess(final List<YouTubeVideo> response) {
						if (response != null && response.size() > 0) {
							// keep the last 10 items, the earlier ones go to the temp table
							if (response.size() > 10) {
								List<YouTubeVideo> old = new ArrayList<YouTubeVideo>();
								int oldLen = response.size() - 10;
								for (int i = 0; i < oldLen; i++)
									old.add(response.get(i));
								// The old temp rows for this category are deleted before the new
								// leftovers are added, so the table holds only this fetch's
								// leftovers.
								DiscoverTubeVideosDb.getInstance().deleteTempCategory(DiscoverLoader.this.request.getCategory());
								DiscoverTubeVideosDb.getInstance().addVideosToTemp(old, DiscoverLoader.this.request.getCategory());
								// "remove" old data from new batch
								for (int i = 0; i < oldLen; i++)
									response.remove(0);
							}
							// save this data to database first
							saveToDb(response);
						}
		
						if (DiscoverLoader.this.callback != null) {
							// A result that arrives before the one-second timer fires is posted
							// 500 ms later. A later result goes out immediately.
							if (delayPassed) {
								DiscoverLoader.this.callback.onSuccess(response);
							} else {
								handler.postDelayed(new Runnable() {
				                    @Override
				                    public void run() {
				                    	DiscoverLoader.this.callback.onSuccess(response);
				                    }
								}, 500);
							}
						}
					}
				};
				this.request.setCallback(callback);
				this.request.fetch();

				// Started after fetch(), so delayPassed is reset to false while the request is in
				// flight.
				startDelayTimer();
			}
		} else {
			// An empty category marks the pager as exhausted, which sends the first non-refresh
			// load to the network.
			if (DiscoverTubeVideosDb.getInstance().countByCategory(this.request.getCategory()) <= 0)
				this.pager.exhausted = true;
			
			if (this.pager.exhausted) {
				loadFromNetwork();
			} else {
				// page by page
				final List<YouTubeVideo> videos = this.pager.loadNextPage();
				if (this.callback != null) {
					handler.postDelayed(new Runnable() {
	                    @Override
	                    public void run() {
	                    	callback.onSuccess(videos);
	                    }
					}, 500);
				}
			}
		}
	}
	
	void saveToDb(List<YouTubeVideo> videos) {
		// An empty category takes a plain insert. Otherwise each incoming videoId is deleted
		// first, which removes duplicates. Existing sort orders are then shifted by the batch
		// size, and the batch goes in as 1 to n. With 10 videos, the batch takes sort orders 1 to
		// 10.
		if (DiscoverTubeVideosDb.getInstance().countByCategory(this.request.getCategory()) <= 0) {
			// first insert
			DiscoverTubeVideosDb.getInstance().addVideos(videos, this.request.getCategory());
		} else {
			// insert or update
			// delete according to videoId whether it exist or not
			for (YouTubeVideo video : videos) {
				DiscoverTubeVideosDb.getInstance().deleteVideo(video.getVideoId(), this.request.getCategory());
			}
			// sort order backshift to make room for insertion
			DiscoverTubeVideosDb.getInstance().shiftSort(videos.size(), this.request.getCategory());
			// insert videos
			int sortOrder = 1;
			for (YouTubeVideo video : videos) {
				DiscoverTubeVideosDb.getInstance().addVideo(video, sortOrder, this.request.getCategory());
				sortOrder++;
			}
		}
	}
	
	// load from network and store the result
	void loadFromNetwork() {
		VideoListRequest.Callback<List<YouTubeVideo>> callback = new VideoListRequest.Callback<List<YouTubeVideo>>() {
			@Override
			public void onFailure() {
				if (DiscoverLoader.this.callback != null) {
					DiscoverLoader.this.callback.onFailure();
				}
			}

			@Override
			public void onSuccess(final List<YouTubeVideo> response) {
				if (response != null && response.size() > 0) {
					// save this data to database
					DiscoverTubeVideosDb.getInstance().addVideos(response, DiscoverLoader.this.request.getCategory());
				}

				if (DiscoverLoader.this.callback != null) {
					if (delayPassed) {
						DiscoverLoader.this.callback.onSuccess(response);
					} else {
						handler.postDelayed(new Runnable() {
		                    @Override
		                    public void run() {
		                    	DiscoverLoader.this.callback.onSuccess(response);
		                    }
						}, 500);
					}
				}
			}
		};
		this.request.setCallback(callback);
		this.request.fetch();

		startDelayTimer();
	}

	// delayPassed becomes true one second after the request started
	void startDelayTimer() {
		this.delayPassed = false;
		new CountDownTimer(1000, 1000) {

			@Override
			public void onFinish() {
				delayPassed = true;
			}

			@Override
			public void onTick(long millisUntilFinished) {				
			}
		}.start();
	}

}
