/*
 * Shows the preference screen from the settings XML and watches for the preferred region to
 * change. onCreate records the region in force. onSharedPreferenceChanged compares each new list
 * value with that region. When they differ, it wipes the cached video tables and the discover
 * cache and notifies the SettingsPreferences listeners, then remembers the new value. The change
 * listener is registered in onResume and unregistered in onStop, so changes are seen only between
 * those two calls.
 */
package com.dratero.videobox.ui.me.settings;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import com.dratero.videobox.R;
import com.dratero.videobox.db.DiscoverTubeVideosDb;
import com.dratero.videobox.db.TubeVideosDb;
import com.dratero.videobox.discover.DiscoverDataManager;

import java.util.List;

public class SettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
    private SharedPreferences prefs;
    private Activity activity;
    /**
     * Region in force before the latest change, used as the baseline for deciding whether caches
     * must be cleared.
     */
    private String preferredRegion;

    private void updateVersionSummary() {
        String versionKey = getString(R.string.pref_key_version);

        findPreference(versionKey).setSummary(getVersionName());
    }

    private String getVersionName() {
        return getString(R.string.VERSION_NAME);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = getActivity();
        addPreferencesFromResource(R.xml.settings);
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);

        updateVersionSummary();

        preferredRegion = SettingsPreferences.getPreferredRegion(activity);
    }

    @Override
    public void onResume() {
        super.onResume();
        prefs.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (key != null && key.equals(getString(R.string.pref_key_preferred_region))) {
            ListPreference preferredRegionPref = (ListPreference) findPreference(getString(R.string.pref_key_preferred_region));
            if (preferredRegionPref != null) {
                // For example, with a baseline of "US", picking "GB" makes the values differ, so
                // the caches are wiped and the listeners fire. Picking "US" again leaves the
                // caches untouched.
                if (!preferredRegion.equals(preferredRegionPref.getValue())) {
                    // Cached videos belong to the old region
                    TubeVideosDb.getInstance().deleteAllVideos();
                    DiscoverTubeVideosDb.getInstance().deleteAll();
                    DiscoverDataManager.clearDiscoverCache(getActivity());

                    List<RegionChangeListener> listeners = SettingsPreferences.getListeners();
                    if (listeners.size() > 0) {
                        for (RegionChangeListener listener : listeners) {
                            listener.onRegionChanged("", "");
                        }
                    }
                }

                // Updated even when the value is unchanged, so the next comparison uses the latest
                // choice.
                preferredRegion = preferredRegionPref.getValue();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        prefs.unregisterOnSharedPreferenceChangeListener(this);
    }
}
