/*
 * Base fragment keeping an active flag that refresh sets and markInactive clears, and giving
 * subclasses the hosting AppCompatActivity and its support action bar.
 */
package com.dratero.videobox.ui.home;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

public class FragmentEx extends Fragment {
    private boolean active = false;

    public void refresh() {
        this.active = true;

    }

    protected AppCompatActivity getAppCompatActivity() {
        return (AppCompatActivity) getActivity();
    }

    /**
     * Null when no activity is attached; otherwise whatever getSupportActionBar returns.
     */
    protected ActionBar getActionBarOrNull() {
        AppCompatActivity activity = getAppCompatActivity();
        if (activity != null) {
            return activity.getSupportActionBar();
        }
        return null;
    }

    public void markInactive() {
        this.active = false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
}
