/*
 * Keeps one process-wide switcher that places three top-level fragments (home, discover, me) in a
 * single container and shows one at a time. On the first call, getInstance builds it either by
 * adding new fragments tagged "0" to "2" or by looking up the ones the fragment manager already
 * holds under those tags. reset drops the instance so that the next call rebuilds it. showFragment
 * hides all three, shows the chosen one and calls its refresh.
 */
package com.dratero.videobox.ui.fragment;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.dratero.videobox.ui.home.FragmentEx;

import java.util.ArrayList;

public class FragmentSwitcher {

    /**
     * Read only by initFragments while an instance is being built. getInstance overwrites it on
     * every call, but it takes effect only when a new instance is created.
     */
    private static boolean freshFragments;

    private static FragmentSwitcher instance;

    private FragmentManager fragmentManager;

    private int containerId;

    private ArrayList<FragmentEx> fragments;

    private FragmentSwitcher(FragmentActivity context, int containerId) {
        this.containerId = containerId;
        this.fragmentManager = context.getSupportFragmentManager();
        initFragments();
    }

    public static FragmentSwitcher getInstance(FragmentActivity context, int containerId, boolean freshFragments) {
        FragmentSwitcher.freshFragments = freshFragments;
        // Later calls return the existing instance and ignore the activity and containerId passed
        // in.
        if (null == instance) {
            instance = new FragmentSwitcher(context, containerId);
        }
        return instance;
    }

    public static void reset() {
        instance = null;
    }

    private void initFragments() {
        fragments = new ArrayList<FragmentEx>();
        if (freshFragments) {
            fragments.add(new HomeFragment());
            fragments.add(new DiscoverFragment());
            fragments.add(new MeFragment());
            final FragmentTransaction transaction = fragmentManager.beginTransaction();
            for (int i = 0; i < fragments.size(); i++) {
                final FragmentEx fragment = fragments.get(i);
                // The list index becomes the tag, which is how the else branch finds the same
                // fragments again.
                transaction.add(containerId, fragment, "" + i);
            }
            transaction.commit();
        } else {
            // Expects fragments under tags 0, 1 and 2; a tag that is not found stores null, and
            // hideAll skips null entries.
            for (int i = 0; i < 3; i++) {
                final FragmentEx fragment = (FragmentEx) fragmentManager.findFragmentByTag("" + i);
                fragments.add(fragment);
            }
        }
    }

    public void showFragment(int index) {
        hideAll();
        final FragmentEx fragment = fragments.get(index);
        final FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.show(fragment);
        fragment.refresh();
        // commitAllowingStateLoss lets a switch that comes after the activity has saved its state
        // go through instead of throwing.
        transaction.commitAllowingStateLoss();
    }

    public void hideAll() {
        final FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (FragmentEx fragment : fragments) {
            if(null != fragment) {
                // Every fragment is marked inactive here, before showFragment refreshes the chosen
                // one.
                fragment.markInactive();
                transaction.hide(fragment);
            }
        }
        transaction.commitAllowingStateLoss();
    }

}
