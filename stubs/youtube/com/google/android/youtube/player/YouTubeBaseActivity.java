// Stand-in for the YouTube Android Player API's base activity; not the real library.
package com.google.android.youtube.player;

import android.app.Activity;

/**
 * Empty here, unlike the real class, which manages its players' lifecycle.
 */
public class YouTubeBaseActivity extends Activity {
}
