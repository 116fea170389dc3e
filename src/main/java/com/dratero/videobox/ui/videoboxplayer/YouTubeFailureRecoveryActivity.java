/*
 * Base for player screens that handles a failed player initialization. A user-recoverable error
 * shows the YouTube error dialog with request code 1. When that dialog returns, the provider from
 * getPlayerProvider is initialized again. Any other error shows a toast with the result text.
 */
package com.dratero.videobox.ui.videoboxplayer;

import android.content.Intent;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.dratero.videobox.R;
import com.dratero.videobox.config.AppConfig;

public abstract class YouTubeFailureRecoveryActivity extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener {
    /**
     * Subclasses return the player view that should be initialized again.
     */
    protected abstract YouTubePlayer.Provider getPlayerProvider();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the recovery dialog shown below
        if (requestCode == 1) {
            // Retries whatever result code the dialog returned.
            getPlayerProvider().initialize(AppConfig.getInstance().getYouTubeApiKey(), this);
        }
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
        if (result.isUserRecoverableError()) {
            result.getErrorDialog(this, 1).show();
        } else {
            String errorMessage = String.format(
                    getString(R.string.error_player), result.toString());
            Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
        }
    }
}
