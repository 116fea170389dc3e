/*
 * Shows the Me tab. It has a toolbar, entries that open the history, favorites and settings
 * screens, share and store-rating actions, and two horizontal strips that preview recent watch
 * history and the latest favorites. initViews, run from onActivityCreated, wires the toolbar and
 * click handlers once. refresh, called when the tab is shown, rereads both databases and rebuilds
 * each strip. Each strip holds up to five videos plus a trailing placeholder whose category is
 * "more", and the whole section is hidden when its list is empty.
 */
package com.dratero.videobox.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratero.videobox.R;
import com.dratero.videobox.db.FavoriteVideosDb;
import com.dratero.videobox.db.HistoryVideosDb;
import com.dratero.videobox.model.YouTubeVideo;
import com.dratero.videobox.ui.home.FragmentEx;
import com.dratero.videobox.ui.me.favorite.FavoriteActivity;
import com.dratero.videobox.ui.me.history.HistoryActivity;
import com.dratero.videobox.ui.me.settings.SettingsActivity;
import com.dratero.videobox.ui.me.settings.VideoGridAdapter;
import com.dratero.videobox.utils.ApkUtils;
import com.dratero.videobox.utils.DisplayUtils;
import com.dratero.videobox.utils.ResourceUtils;

import java.util.List;

public class MeFragment extends FragmentEx {

    private LayoutInflater inflater;
    private View rootView;
    /**
     * Set in onAttach and again in onCreate; used for intents, string resources and screen
     * density.
     */
    private Context context;

    private void initViews() {
        final Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        final TextView titleView = rootView.findViewById(R.id.toolbar_title);
        final View toolbarShadow = rootView.findViewById(R.id.toolbar_shadow);
        toolbarShadow.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(ResourceUtils.getStringResource(getContext(), R.string.me));
        // Installs this fragment's toolbar as the activity's action bar and hides its built-in
        // title, so only titleView shows the heading.
        getAppCompatActivity().setSupportActionBar(toolbar);
        final ActionBar actionBar = getActionBarOrNull();
        if (null != actionBar) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setTitle("");
        }
        final View watch_video_title = rootView.findViewById(R.id.watch_video_title);
        final View favorites_video_title = rootView.findViewById(R.id.favorites_video_title);
        final View share_app = rootView.findViewById(R.id.share_app);
        final View rate_us = rootView.findViewById(R.id.rate_us);
        final View setting = rootView.findViewById(R.id.setting);
        watch_video_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, HistoryActivity.class);
                context.startActivity(intent);
            }
        });
        favorites_video_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, FavoriteActivity.class);
                context.startActivity(intent);
            }
        });
        share_app.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The shared text is a fixed English line followed by the store listing address
                // built from this app's own package name.
                String shareText = "BeeVideoBox,Recommend funny YouTube short video to you\n\n";
                shareText = shareText + "https://play.google.com/store/apps/details?id=" + context.getPackageName();
                final Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, "Share");
                intent.putExtra(Intent.EXTRA_TEXT, shareText);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The chooser is started through the fragment, while the other handlers start
                // their activities through context.
                startActivity(Intent.createChooser(intent, ResourceUtils.getStringResource(context, R.string.share)));
            }
        });

        rate_us.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String appPackageName = context.getPackageName();
                // Opens the store entry for this app's own package through ApkUtils.
                ApkUtils.openInStore(context, appPackageName);
            }
        });
        setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, SettingsActivity.class);
                context.startActivity(intent);
            }
        });


    }

    @Override
    public void refresh() {
        super.refresh();
        // Both strips are rebuilt on every refresh, so they reflect the databases each time the
        // tab is shown; rootView must already be inflated.
        loadWatchHistory();
        loadFavorites();
    }

    /**
     * Requires rootView, so it must run after onCreateView. Asks for at most 5 recent videos and
     * appends a placeholder marked only by its category "more".
     */
    void loadWatchHistory() {
        View watch_video_layout = rootView.findViewById(R.id.watch_video_layout);
        // The list returned is changed in place by the add below, so getRecent must return a
        // mutable list.
        List<YouTubeVideo> watchVideoList = HistoryVideosDb.getInstance().getRecent(5);
        int size;
        if (watchVideoList != null && watchVideoList.size() > 0) {
            watch_video_layout.setVisibility(View.VISIBLE);
            YouTubeVideo more = new YouTubeVideo();
            more.category = "more";
            watchVideoList.add(more);
            // size includes the placeholder: 3 history entries give size 4.
            size = watchVideoList.size();
            float density = DisplayUtils.getDensity(context);
            final int itemWidth = 150;
            final double horizontalMargin = 1.5;
            GridView watch_video_grid = rootView.findViewById(R.id.watch_video_grid);
            // The width fits every item in one row: (150 + 1.5) dp per item, times size, times
            // density. For example, size 4 at density 2.0 gives 151.5 × 4 × 2.0 = 1212 px.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    (int) ((itemWidth + horizontalMargin) * size * density),
                    LinearLayout.LayoutParams.MATCH_PARENT);
            watch_video_grid.setLayoutParams(params);
            // Each column is 150 dp converted to pixels, which is 300 px at density 2.0. The
            // spacing of 5 is passed to setHorizontalSpacing as raw pixels, not dp.
            watch_video_grid.setColumnWidth((int) (density * itemWidth));
            watch_video_grid.setHorizontalSpacing(5);
            // NO_STRETCH, together with a column count equal to size, keeps every item in a single
            // row at the fixed column width.
            watch_video_grid.setStretchMode(GridView.NO_STRETCH);
            watch_video_grid.setNumColumns(size);
            // A new adapter is built on every refresh, and the "history" string is passed through
            // to VideoGridAdapter.
            VideoGridAdapter adapter = new VideoGridAdapter(context, watchVideoList, "history");
            watch_video_grid.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        } else {
            // With no history the whole section, heading included, is hidden.
            watch_video_layout.setVisibility(View.GONE);
        }
    }

    /**
     * Follows the same steps and sizes as loadWatchHistory, but is fed from
     * FavoriteVideosDb.getLatest(5) and tagged "favorite"; the returned list must be mutable for
     * the placeholder add.
     */
    void loadFavorites() {
        View favorites_video_layout = rootView.findViewById(R.id.favorites_video_layout);
        List<YouTubeVideo> favoriteList = FavoriteVideosDb.getInstance().getLatest(5);
        int size;
        if (favoriteList != null && favoriteList.size() > 0) {
            favorites_video_layout.setVisibility(View.VISIBLE);
            YouTubeVideo more = new YouTubeVideo();
            more.category = "more";
            favoriteList.add(more);
            size = favoriteList.size();
            float density = DisplayUtils.getDensity(context);
            final int itemWidth = 150;
            final double horizontalMargin = 1.5;
            GridView favorites_video_grid = rootView.findViewById(R.id.favorites_video_grid);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    (int) ((itemWidth + horizontalMargin) * size * density),
                    LinearLayout.LayoutParams.MATCH_PARENT);
            favorites_video_grid.setLayoutParams(params);
            favorites_video_grid.setColumnWidth((int) (density * itemWidth));
            favorites_video_grid.setHorizontalSpacing(5);
            favorites_video_grid.setStretchMode(GridView.NO_STRETCH);
            favorites_video_grid.setNumColumns(size);
            VideoGridAdapter adapter = new VideoGridAdapter(context, favoriteList, "favorite");
            favorites_video_grid.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        } else {
            favorites_video_layout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // onAttach sets context first; onCreate then sets it again from getActivity(), the same
        // activity.
        this.context = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the fragment manager attaches the returned view.
        rootView = inflater.inflate(R.layout.videobox_fragment_me, null);
        this.inflater = inflater;
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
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

    @Override
    public void onStop() {
        super.onStop();
    }



}
