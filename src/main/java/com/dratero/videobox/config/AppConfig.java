/*
 * Hands out, through one eagerly made shared instance, the key the YouTube player is initialised
 * with, held as a compile-time constant.
 */
package com.dratero.videobox.config;

public class AppConfig {

    private static final AppConfig instance = new AppConfig();

    /**
     * The key the YouTube player is initialised with, a placeholder like the Flurry key.
     */
    private static final String YOUTUBE_API_KEY = "YOUR_YOUTUBE_API_KEY";

    public static AppConfig getInstance() {
        return instance;
    }

    public String getYouTubeApiKey() {
        return YOUTUBE_API_KEY;
    }
}
