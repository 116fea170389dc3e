/*
 * Shows the Discover tab: a two-column grid of discovery items loaded through DiscoverDataManager,
 * with a progress bar and an error panel with a retry button swapped in and out by alpha
 * animations. Views are bound in onActivityCreated, which also registers the fragment as a region
 * listener; onDestroy removes it again. refresh, called when the tab is shown, loads on the first
 * show and again only after a region change has set needsRefresh, while retry reloads whenever it
 * is pressed. Every load result or error ends in onCountChanged, which fades the list in once per
 * load or shows the network error when the adapter is empty.
 */
package com.dratero.videobox.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dratero.videobox.R;
import com.dratero.videobox.VideoBoxApp;
import com.dratero.videobox.VideoSelectListener;
import com.dratero.videobox.discover.DiscoverCallback;
import com.dratero.videobox.discover.DiscoverDataManager;
import com.dratero.videobox.model.DiscoverItem;
import com.dratero.videobox.ui.discover.DiscoverVideosRecycleAdapter;
import com.dratero.videobox.ui.home.FragmentEx;
import com.dratero.videobox.ui.me.settings.RegionChangeListener;
import com.dratero.videobox.ui.me.settings.SettingsPreferences;
import com.dratero.videobox.utils.AnimationUtils;
import com.dratero.videobox.utils.ResourceUtils;

import java.util.List;

public class DiscoverFragment extends FragmentEx implements RegionChangeListener {

    private LayoutInflater inflater;
    private View rootView;
    private Context context;

    private ProgressBar progressBar;
    private View errorPanel;
    private Button retryButton;
    private TextView errorMessageView;

    private RecyclerView recyclerView;
    private DiscoverVideosRecycleAdapter adapter;

    /**
     * True once the list has been faded in for the current load, so later onCountChanged calls
     * with items do not replay the animation; retry and the region branch of refresh clear it.
     */
    private boolean listShown = false;
    /**
     * Becomes true at the first non-empty result and is never reset, so from then on refresh
     * reloads only when needsRefresh is set.
     */
    private boolean dataLoaded = false;

    /**
     * Set by onRegionChanged; the next refresh consumes it and reloads.
     */
    private boolean needsRefresh = false;

    /**
     * Show a important error from a string.
     *
     * @param message the error message text
     * @param showRetryButton show the retry button
     */
    private void showError(String message, boolean showRetryButton) {
        // Does nothing before initViews has bound the error views, or when the fragment has no
        // activity.
        if (null != errorMessageView && null != getActivity()) {
            errorMessageView.setText(message);
            if (showRetryButton) {
                // With showRetryButton false, the retry button is hidden at once with a 0 ms
                // duration, not faded out.
                AnimationUtils.animateViewAlpha(retryButton, true, 300);
            } else {
                AnimationUtils.animateViewAlpha(retryButton, false, 0);
            }
            // The error panel fades in and the spinner fades out; callers hide the list
            // themselves.
            AnimationUtils.animateViewAlpha(errorPanel, true, 300);
            AnimationUtils.animateViewAlpha(progressBar, false, 200);
        }
    }

    private void initViews() {
        // Installs this fragment's own toolbar as the activity's action bar and hides its built-in
        // title, so the heading comes only from titleView.
        final Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        final View toolbarShadow = rootView.findViewById(R.id.toolbar_shadow);
        final TextView titleView = rootView.findViewById(R.id.toolbar_title);
        toolbarShadow.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(ResourceUtils.getStringResource(getContext(), R.string.discover));
        getAppCompatActivity().setSupportActionBar(toolbar);
        final ActionBar actionBar = getActionBarOrNull();
        if (null != actionBar) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setTitle("");
        }

        progressBar = rootView.findViewById(R.id.loading_progress_bar);
        errorPanel = rootView.findViewById(R.id.error_panel);
        retryButton = rootView.findViewById(R.id.error_button_retry);
        errorMessageView = rootView.findViewById(R.id.error_message_view);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retry();
            }
        });

        recyclerView = rootView.findViewById(R.id.recycler_view);

        adapter = new DiscoverVideosRecycleAdapter(getContext());
        // The hosting activity must implement VideoSelectListener, or this cast throws
        // ClassCastException.
        final VideoSelectListener listener = (VideoSelectListener) getActivity();
        adapter.setItemClickListener(listener);

        // Header rows take both columns and other items take one. For example, a header at
        // position 0 returns 2 and fills its row alone, and the next two items return 1 each and
        // share a row.
        GridLayoutManager layoutManager = new GridLayoutManager(context, 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // view type 0 is a header that spans the whole row
                boolean isHeaderItem = (adapter.getItemViewType(position) == 0);
                return isHeaderItem ? 2 : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    private void loadVideos() {
        DiscoverCallback<List<DiscoverItem>> callback = new DiscoverCallback<List<DiscoverItem>>() {
            @Override
            public void onResult(List<DiscoverItem> result, boolean fromCache) {
                // A null or empty result leaves the adapter untouched, and refresh and retry clear
                // it before loading, so in that case the count passed on is 0 and the error is
                // shown.
                if (null != result && result.size() > 0) {
                    adapter.clear();
                    adapter.addAll(result);
                    dataLoaded = true;
                }
                onCountChanged(adapter.getItemCount());
            }

            @Override
            public void onError() {
                // On failure the current item count decides the view, and 0 shows the network
                // error.
                onCountChanged(adapter.getItemCount());
            }
        };
        // Results arrive only through the callback above, never as a return value.
        DiscoverDataManager.loadDiscover(context, callback);
    }

    /**
     * after load complete,refresh page.
     */
    private void showList() {

        // The error panel is not touched here, because refresh and retry have already faded it out
        // before loading.
        AnimationUtils.animateViewAlpha(recyclerView, true, 400);
        AnimationUtils.animateViewAlpha(progressBar, false, 200);
    }

    private void showNetworkError() {
        final String message = ResourceUtils.getStringResource(VideoBoxApp.getAppContext(), R.string.network_error);
        showError(message, true);
        // The grid fades out alongside the error panel that showError brings in.
        AnimationUtils.animateViewAlpha(recyclerView, false, 400);
    }

    @Override
    public void refresh() {
        super.refresh();
        // The first branch runs on every refresh until some load returns items. The second runs
        // once per region change after that. Both fade to the spinner, clear the adapter and
        // reload.
        if (!dataLoaded) {
            AnimationUtils.animateViewAlpha(recyclerView, false, 50);
            AnimationUtils.animateViewAlpha(progressBar, true, 200);
            AnimationUtils.animateViewAlpha(errorPanel, false, 200);
            adapter.clear();
            loadVideos();
        } else if (needsRefresh) {
            AnimationUtils.animateViewAlpha(recyclerView, false, 50);
            AnimationUtils.animateViewAlpha(progressBar, true, 200);
            AnimationUtils.animateViewAlpha(errorPanel, false, 200);
            needsRefresh = false;
            // listShown is reset so the new result fades the list back in. The first branch has no
            // need to reset it, because listShown only becomes true when the adapter has items,
            // and the adapter only gets items together with dataLoaded.
            listShown = false;
            adapter.clear();
            loadVideos();
        }
    }

    /**
     * Receives the adapter's item count after every result or error. For example, 0 items shows
     * the network error each time, while 8 items fades the list in only while listShown is still
     * false.
     */
    public void onCountChanged(int count) {
        if (count > 0) {
            if (!listShown) {
                listShown = true;
                showList();
            }
        } else {
            showNetworkError();
        }
    }

    @Override
    public void onRegionChanged(String oldRegionCode, String newRegionCode) {
        // Only flags the reload; it runs on the next refresh, when the tab is shown again.
        needsRefresh = true;
    }

    protected void retry() {
        AnimationUtils.animateViewAlpha(recyclerView, false, 50);
        AnimationUtils.animateViewAlpha(progressBar, true, 200);
        AnimationUtils.animateViewAlpha(errorPanel, false, 200);

        // Unlike refresh, retry reloads every time, whatever dataLoaded and needsRefresh hold.
        listShown = false;
        adapter.clear();
        loadVideos();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Paired with removeListener in onDestroy, so region changes reach this fragment for its
        // whole life.
        SettingsPreferences.addListener(this);
        initViews();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // context is stored here, before onActivityCreated, where initViews passes it to the grid
        // layout manager and loadVideos passes it to DiscoverDataManager.
        this.context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the returned view is attached to its container by the
        // fragment manager.
        rootView = inflater.inflate(R.layout.videobox_fragment_discover, null);
        this.inflater = inflater;
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SettingsPreferences.removeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

}
