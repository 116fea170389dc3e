/*
 * Builds the flat row list behind the discover screen from one JSON object keyed by category. Up
 * to ten categories are read in a fixed order. Each non-empty array adds a type-0 header row with
 * a localized title, followed by type-1 video rows. Per category, a random draw chooses between
 * four shuffled videos from the local discover database and every video in the JSON array; when
 * the database has too few, the JSON videos are used. Movie is skipped for the "JP" region and
 * music for the "KR" region, with the region read from settings on each check.
 */
package com.dratero.videobox.discover.parser;

import android.text.TextUtils;

import com.dratero.videobox.R;
import com.dratero.videobox.VideoBoxApp;
import com.dratero.videobox.db.DiscoverTubeVideosDb;
import com.dratero.videobox.model.DiscoverItem;
import com.dratero.videobox.model.YouTubeVideo;
import com.dratero.videobox.ui.fragment.CategoryNames;
import com.dratero.videobox.ui.me.settings.SettingsPreferences;
import com.dratero.videobox.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscoverJsonParser {
	/**
	 * Returns null for empty input or when a JSONException reaches the outer catch. Otherwise it
	 * returns a list, which is empty when no known category has a non-empty array;
	 * DiscoverDataManager treats that empty list as a failure.
	 */
	public static List<DiscoverItem> parseDiscover(String response) {
		ArrayList<DiscoverItem> results = null;
		try {
			if (!TextUtils.isEmpty(response)) {
				results = new ArrayList<DiscoverItem>();
				// Text that is not a JSON object throws here and ends in the catch below, so the
				// method returns null.
				JSONObject jsonObj = new JSONObject(response);

				//1. Popular
				JSONArray featuredArray = jsonObj
						.optJSONArray(CategoryNames.featured);
				// A missing or empty array adds no header at all, so a header is only created when
				// JSON videos exist to back it.
				if (featuredArray != null && featuredArray.length() > 0) {

					String categoryName = ResourceUtils.getStringResource(
							VideoBoxApp.getAppContext(),
							R.string.category_popular);
					// item type 0: category header
					DiscoverItem categoryItem = new DiscoverItem(
							0, categoryName,
							CategoryNames.featured, null);
					// The header is added before its videos, so every run of type-1 rows follows
					// the header of its category.
					results.add(categoryItem);

                    // The draw is made again for every category, so one list can mix database
                    // sections and JSON sections. Only a value of 0 tries the database.
                    int randomFetch = ResourceUtils.randomInt(0, 1);
                    if (randomFetch == 0) {
                        // try fetch from database
                        boolean fetchLocal = addFromDatabase(results, CategoryNames.featured);
                        // When addFromDatabase returns false it has added nothing, so the header
                        // gets the full JSON array instead and never stays alone.
                        if (!fetchLocal) {
                            // update category video list
                            addVideos(results, featuredArray);
                        }
                    } else {
                        addVideos(results, featuredArray);
                    }
				}

				//2. Movie
                if (!"JP".equals(SettingsPreferences.getPreferredRegion(VideoBoxApp.getAppContext()))) {
                    // This block runs only when the preferred region is not "JP". The region is
                    // fetched from settings again here rather than reused.
                    JSONArray movieArray = jsonObj.optJSONArray(CategoryNames.movie);
                    if (movieArray != null && movieArray.length() > 0) {
                        String categoryName = ResourceUtils.getStringResource(VideoBoxApp.getAppContext(), R.string.discover_category_movie);
                        // The same CategoryNames constant is used as the JSON key, as the header's
                        // key and as the database category, so these three must stay in step.
                        DiscoverItem categoryItem = new DiscoverItem(0, categoryName, CategoryNames.movie, null);
                        results.add(categoryItem);

                        int randomFetch = ResourceUtils.randomInt(0, 1);
                        if (randomFetch == 0) {
                            // try fetch from database
                            boolean fetchLocal = addFromDatabase(results, CategoryNames.movie);
                            if (!fetchLocal) {
                                // update category video list
                                addVideos(results, movieArray);
                            }
                        } else {
                            addVideos(results, movieArray);
                        }
                    }
                }

				//3. Entertainment
				JSONArray entertainmentArray = jsonObj.optJSONArray(CategoryNames.entertainment);
				if (entertainmentArray != null && entertainmentArray.length() > 0) {

					// Titles come from string resources through the application context, so they
					// follow the device language and not the JSON.
					String categoryName = ResourceUtils.getStringResource(VideoBoxApp.getAppContext(), R.string.category_entertainment);
					DiscoverItem categoryItem = new DiscoverItem(0, categoryName, CategoryNames.entertainment, null);
					results.add(categoryItem);

					// Example: with 6 stored entertainment videos and a draw of 0, the list gains
					// the header plus 4 database rows; with a draw of 1 it gains the header plus
					// every JSON video.
					int randomFetch = ResourceUtils.randomInt(0, 1);
					if (randomFetch == 0) {
						// try fetch from database
						boolean fetchLocal = addFromDatabase(results, CategoryNames.entertainment);
						if (!fetchLocal) {
							// update category video list
							addVideos(results, entertainmentArray);
						}
					} else {
						addVideos(results, entertainmentArray);
					}
				}

				//4.Musics
                if (!"KR".equals(SettingsPreferences.getPreferredRegion(VideoBoxApp.getAppContext()))) {
                    // This block runs only when the preferred region is not "KR", in the same way
                    // movie is skipped for "JP".
                    JSONArray musicsArray = jsonObj.optJSONArray(CategoryNames.music);
                    if (musicsArray != null && musicsArray.length() > 0) {
                        String categoryName = ResourceUtils.getStringResource(VideoBoxApp.getAppContext(), R.string.category_music);
                        DiscoverItem categoryItem = new DiscoverItem(0, categoryName, CategoryNames.music, null);
                        results.add(categoryItem);

                        int randomFetch = ResourceUtils.randomInt(0, 1);
                        if (randomFetch == 0) {
                            // try fetch from database
                            boolean fetchLocal = addFromDatabase(results, CategoryNames.music);
                            if (!fetchLocal) {
                                // update category video list
                                addVideos(results, musicsArray);
                            }
                        } else {
                            addVideos(results, musicsArray);
                        }
                    }
                }

				//5.Funny
				JSONArray funnyArray = jsonObj.optJSONArray(CategoryNames.funny);
				// Example: a funny array of 8 videos, with a draw of 0 and only 3 stored videos,
				// adds the header and then all 8 JSON rows, because the database path needs at
				// least 5.
				if (funnyArray != null && funnyArray.length() > 0) {
					String categoryName = ResourceUtils.getStringResource(VideoBoxApp.getAppContext(), R.string.category_funny);
					DiscoverItem categoryItem = new DiscoverItem(0, categoryName, CategoryNames.funny, null);
					results.add(categoryItem);

					int randomFetch = ResourceUtils.randomInt(0, 1);
					if (randomFetch == 0) {
						// try fetch from database
						boolean fetchLocal = addFromDatabase(results, CategoryNames.funny);
						if (!fetchLocal) {
							// update category video list
							addVideos(results, funnyArray);
						}
					} else {
						addVideos(results, funnyArray);
					}
				}

				//6. Gaming
				JSONArray gamingArray = jsonObj.optJSONArray(CategoryNames.gaming);
				// Gaming, technology, animals, travel and sports repeat the same steps. A new
				// category needs its own block placed where its order on screen should be.
				if (gamingArray != null && gamingArray.length() > 0) {
					String categoryName = ResourceUtils.getStringResource(VideoBoxApp.getAppContext(), R.string.category_gaming);
					DiscoverItem categoryItem = new DiscoverItem(0, categoryName, CategoryNames.gaming, null);
					results.add(categoryItem);

					int randomFetch = ResourceUtils.randomInt(0, 1);
					if (randomFetch == 0) {
						// try fetch from database
						boolean fetchLocal = addFromDatabase(results, CategoryNames.gaming);
						if (!fetchLocal) {
							// update category video list
							addVideos(results, gamingArray);
						}
					} else {
						addVideos(results, gamingArray);
					}
				}

				//7. Technology
				JSONArray technologyArray = jsonObj.optJSONArray(CategoryNames.technology);
				if (technologyArray != null && technologyArray.length() > 0) {
					String categoryName = ResourceUtils.getStringResource(VideoBoxApp.getAppContext(), R.string.category_technology);
					DiscoverItem categoryItem = new DiscoverItem(0, categoryName, CategoryNames.technology, null);
					results.add(categoryItem);

					int randomFetch = ResourceUtils.randomInt(0, 1);
					if (randomFetch == 0) {
						// try fetch from database
						boolean fetchLocal = addFromDatabase(results, CategoryNames.technology);
						if (!fetchLocal) {
							// update category video list
							addVideos(results, technologyArray);
						}
					} else {
						addVideos(results, technologyArray);
					}
				}

                //8. Animal
                JSONArray animalArray = jsonObj.optJSONArray(CategoryNames.animals);
                if (animalArray != null && animalArray.length() > 0) {
                    String categoryName = ResourceUtils.getStringResource(VideoBoxApp.getAppContext(), R.string.category_animals);
                    DiscoverItem categoryItem = new DiscoverItem(0, categoryName, CategoryNames.animals, null);
                    results.add(categoryItem);

                    int randomFetch = ResourceUtils.randomInt(0, 1);
                    if (randomFetch == 0) {
                        // try fetch from database
                        boolean fetchLocal = addFromDatabase(results, CategoryNames.animals);
                        if (!fetchLocal) {
                            // update category video list
                            addVideos(results, animalArray);
                        }
                    } else {
                        addVideos(results, animalArray);
                    }
                }

                //9. Travel
                JSONArray travelArray = jsonObj.optJSONArray(CategoryNames.travel);
                if (travelArray != null && travelArray.length() > 0) {
                    String categoryName = ResourceUtils.getStringResource(VideoBoxApp.getAppContext(), R.string.category_travel);
                    DiscoverItem categoryItem = new DiscoverItem(0, categoryName, CategoryNames.travel, null);
                    results.add(categoryItem);

                    int randomFetch = ResourceUtils.randomInt(0, 1);
                    if (randomFetch == 0) {
                        // try fetch from database
                        boolean fetchLocal = addFromDatabase(results, CategoryNames.travel);
                        if (!fetchLocal) {
                            // update category video list
                            addVideos(results, travelArray);
                        }
                    } else {
                        addVideos(results, travelArray);
                    }
                }

                //10. Sports
                JSONArray sportsArray = jsonObj.optJSONArray(CategoryNames.sports);
                // Sports is the last block, so its header and rows always end the list when
                // present.
                if (sportsArray != null && sportsArray.length() > 0) {
                    String categoryName = ResourceUtils.getStringResource(VideoBoxApp.getAppContext(), R.string.category_sports);
                    DiscoverItem categoryItem = new DiscoverItem(0, categoryName, CategoryNames.sports, null);
                    results.add(categoryItem);

                    int randomFetch = ResourceUtils.randomInt(0, 1);
                    if (randomFetch == 0) {
                        // try fetch from database
                        boolean fetchLocal = addFromDatabase(results, CategoryNames.sports);
                        if (!fetchLocal) {
                            // update category video list
                            addVideos(results, sportsArray);
                        }
                    } else {
                        addVideos(results, sportsArray);
                    }
                }
			}
		} catch (JSONException e) {
			// A JSONException caught here discards every row built so far. Errors inside addVideos
			// are caught there instead and do not reach this catch.
			e.printStackTrace();
			results = null;
		}
		return results;
	}

	/**
	 * Appends one type-1 row per element of the array. optString returns "" for a missing key and
	 * "null" for a JSON null, so only the thumbnail fields are normalised through emptyIfNull.
	 */
	private static void addVideos(ArrayList<DiscoverItem> discoverItems, JSONArray videoArray) {
		if (videoArray != null) {
			try {
				int len = videoArray.length();
				for (int j = 0; j < len; j++) {
					// Each element is cast to JSONObject, which assumes the array holds only
					// objects.
					JSONObject videoObj = (JSONObject) videoArray.get(j);
					YouTubeVideo video = new YouTubeVideo();
					video.videoId = videoObj.optString("videoId");
					video.videoTitle = videoObj
							.optString("videoTitle");
					video.channelId = videoObj.optString("channelId");
					video.channelName = videoObj
							.optString("channelName");
					video.likeCount = videoObj
							.optString("likeCount");
					video.dislikeCount = videoObj
							.optString("dislikeCount");
					video.viewsCount = videoObj
							.optString("viewsCount");
					video.publishDate = videoObj
							.optString("publishDate");
					video.thumbnailUrl_mq = emptyIfNull(videoObj.optString("thumbnailUrl_mq"));
					video.thumbnailUrl_hq = emptyIfNull(videoObj.optString("thumbnailUrl_hq"));
					video.thumbnailUrl_sq = emptyIfNull(videoObj.optString("thumbnailUrl_sq"));
					video.thumbnailUrl_maxres = emptyIfNull(videoObj.optString("thumbnailUrl_maxres"));
					video.language = videoObj.optString("language");
					video.description = videoObj
							.optString("description");
					video.category = videoObj.optString("category");
					video.createTime = videoObj
							.optString("createTime");
					video.setDuration(videoObj
							.optString("duration"));
					// Called after setDuration, so the duration is already set when the
					// live-stream flag is computed.
					video.setIsLiveStream();

					// item type 1: video
					DiscoverItem discoverItem = new DiscoverItem(1, "", "", video);
					discoverItems.add(discoverItem);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

    /**
     * Adds exactly four rows only when the database returns more than four videos for the
     * category, for example 4 random picks out of 7. Otherwise it adds nothing and returns false.
     */
    private static boolean addFromDatabase(ArrayList<DiscoverItem> discoverItems, String category) {
        boolean fetchLocal = false;
        List<YouTubeVideo> localVideos = DiscoverTubeVideosDb.getInstance().getVideos(0, 10, category);
        if (localVideos != null && localVideos.size() > 4) {
            // Shuffling the returned list means each load can show a different four of the stored
            // videos.
            Collections.shuffle(localVideos);
            for (int i = 0; i < 4; i++) {
                YouTubeVideo video = localVideos.get(i);
                DiscoverItem discoverItem = new DiscoverItem(1, "", "", video);
                discoverItems.add(discoverItem);
            }
            fetchLocal = true;
        }
        return fetchLocal;
    }

    /**
     * Maps null, "" and the literal "null" (what optString gives for a JSON null) to "", so
     * thumbnail fields are never null or "null".
     */
    private static String emptyIfNull(String url) {
        if (TextUtils.isEmpty(url) || "null".equals(url)) {
            return "";
        }
        return url;
    }
}
