/*
 * Shows the settings screen. It sets up a custom toolbar with a back arrow, places
 * SettingsFragment in the fragment holder on first creation, and closes when the arrow is tapped.
 * initDefaults is a static pass-through to SettingsPreferences for callers that need the default
 * values written before the screen opens.
 */
package com.dratero.videobox.ui.me.settings;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.dratero.videobox.R;
import com.dratero.videobox.utils.ResourceUtils;

public class SettingsActivity extends AppCompatActivity {
    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        View shadow = findViewById(R.id.toolbar_shadow);
        TextView title = findViewById(R.id.toolbar_title);
        shadow.setVisibility(View.VISIBLE);
        title.setVisibility(View.VISIBLE);
        title.setText(ResourceUtils.getStringResource(this, R.string.me_settings));
        setSupportActionBar(toolbar);
        // The title is shown in the toolbar's own TextView, so the action bar's built-in title is
        // blanked and hidden below to keep it from appearing twice.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("");
            actionBar.setDisplayShowTitleEnabled(false);
        }
    }

    public static void initDefaults(Context context){
        SettingsPreferences.initDefaults(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.videobox_fragment_me_settings_layout);

        setupToolbar();

        // On recreation the framework restores the fragment itself, and replacing again would put
        // a fresh copy in its place.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(R.id.fragment_holder, new SettingsFragment()).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home){
            finish();
        }

        // Every item is reported as handled, but only the home (up) arrow does anything.
        return true;
    }
}
