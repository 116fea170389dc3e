/*
 * Base fragment for a video list tab that inflates a layout holding the list, a loading bar and an
 * error panel with a retry button. It wires the LRecyclerView with a divider, a vertical layout
 * manager, and pull-refresh and load-more listeners that call the subclass hooks. The video
 * adapter is wrapped in an AdMob express ad adapter configured by category. Subclasses supply
 * getCategory and the load hooks and share adapter, recyclerView, the panels and dataLoaded with
 * this class.
 */
package com.dratero.videobox.ui.home;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;
import com.dratero.videobox.R;
import com.dratero.videobox.VideoBoxApp;
import com.dratero.videobox.VideoSelectListener;
import com.dratero.videobox.admob.adapter.AdmobExpressRecyclerAdapterWrapper;
import com.dratero.videobox.admob.adapter.ExpressAdPreset;
import com.dratero.videobox.ui.home.adapter.VideosRecycleAdapter;
import com.dratero.videobox.ui.widget.RecyclerViewNoBugLinearLayoutManager;
import com.dratero.videobox.ui.widget.lrecyclerview.LRecyclerView;
import com.dratero.videobox.ui.widget.lrecyclerview.interfaces.OnLoadMoreListener;
import com.dratero.videobox.ui.widget.lrecyclerview.interfaces.OnRefreshListener;
import com.dratero.videobox.utils.AnimationUtils;
import com.dratero.videobox.utils.DensityUtils;
import com.dratero.videobox.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class VideosFragmentBase extends FragmentEx {
    private static final String TAG = VideosFragmentBase.class.getSimpleName();

    protected VideosRecycleAdapter adapter;
    protected AdmobExpressRecyclerAdapterWrapper adAdapter;
    protected LRecyclerView recyclerView;

    protected Button retryButton;
    protected View errorPanel;
    protected TextView errorMessageView;
    protected ProgressBar loadingProgressBar;

    /**
     * Subclasses set this once data is shown and clear it to force the next refresh to load again.
     */
    protected boolean dataLoaded = false;
    private int pageCount = 0;
    /**
     * refresh sets this to true and markInactive sets it to false.
     */
    private boolean visible = false;

    /**
     * Subclasses call super.refresh() first so this flag is set before they load.
     */
    @Override
    public void refresh() {
        visible = true;
    }

    protected abstract void onPullRefresh();
    protected abstract void onLoadMoreData();
    protected abstract void onRetry();
    protected abstract String getCategory();
    /**
     * Does nothing before the view exists or once detached from the activity; otherwise it fades
     * the retry button in, or hides it instantly with a duration of 0, shows the panel and hides
     * the spinner.
     */
    protected void showError(String message, boolean showRetryButton) {
        if (errorMessageView != null && getActivity() != null) {
            errorMessageView.setText(message);
            if (showRetryButton)
                AnimationUtils.animateViewAlpha(retryButton, true, 300);
            else
                AnimationUtils.animateViewAlpha(retryButton, false, 0);
            AnimationUtils.animateViewAlpha(errorPanel, true, 300);
            AnimationUtils.animateViewAlpha(loadingProgressBar, false, 200);
        }
    }

    @Override
    public void markInactive() {
        visible = false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.videobox_home_fragment_layout, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears Glide's in-memory image cache when the fragment is destroyed.
        Glide.get(getActivity()).clearMemory();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        loadingProgressBar = view.findViewById(R.id.loading_progress_bar);
        errorPanel = view.findViewById(R.id.error_panel);
        retryButton = view.findViewById(R.id.error_button_retry);
        errorMessageView = view.findViewById(R.id.error_message_view);

        recyclerView = view.findViewById(R.id.recycler_view);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onRetry();
            }
        });

        // HORIZONTAL orientation makes the divider draw 10 dp strips below each row in a light
        // gray colour.
        recyclerView.addItemDecoration(new RecyclerViewDivider(getContext(), LinearLayoutManager.HORIZONTAL, DensityUtils.dpToPx(10), getContext().getResources().getColor(R.color.divider_line_light_gray3)));

        // The adapter outlives view recreation, so loaded items survive and only its context is
        // updated.
        if (adapter == null)
            adapter = new VideosRecycleAdapter(getContext());
        else
            adapter.setContext(getContext());
        // The hosting activity must implement VideoSelectListener, or this cast throws
        // ClassCastException.
        adapter.setVideoListener((VideoSelectListener)getActivity());

        recyclerView.setAdapter(adapter);
        RecyclerViewNoBugLinearLayoutManager layoutManager = new RecyclerViewNoBugLinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setRefreshProgressStyle(22);
        recyclerView.setArrowImageView(R.drawable.ic_pulltorefresh_arrow);
        recyclerView.setLoadingMoreProgressStyle(22);
        
        recyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                onPullRefresh();
            }
        });

        recyclerView.setLoadMoreEnabled(true);
        recyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Load-more stops at 500 adapter items: 499 items still triggers onLoadMoreData,
                // while 500 sets no-more instead.
                if( adapter.getItems().size() < 500){
                    onLoadMoreData();
                }else{
                    recyclerView.setNoMore(true);
                }
            }
        });

        String unitIdL31 = ResourceUtils.getStringResource(getContext(), R.string.native_ad_unit_id_home_l31);
        String unitIdL32 = ResourceUtils.getStringResource(getContext(), R.string.native_ad_unit_id_home_l32);

        List<ExpressAdPreset> presets = new ArrayList<>();
        // Both ad units use the same full-width size with a height of 280 dp.
        AdSize adSize = new AdSize( AdSize.FULL_WIDTH, 280);
        ExpressAdPreset presetL31 = new ExpressAdPreset(unitIdL31,adSize);
        ExpressAdPreset presetL32 = new ExpressAdPreset(unitIdL32,adSize);
        presets.add(presetL31);
        presets.add(presetL32);

        // The anonymous subclass decides how each ad view is inflated, placed in
        // R.id.ad_container, and detached on recycling.
        adAdapter = new AdmobExpressRecyclerAdapterWrapper(getActivity(), presets, VideoBoxApp.testDeviceIds) {
            @Override
            protected void addAdViewToWrapper(ViewGroup wrapper, NativeExpressAdView adView) {
                ViewGroup adCell = wrapper.findViewById(R.id.ad_container);
                adCell.addView(adView);
            }

            @Override
            @NonNull
            protected ViewGroup getAdViewWrapper(ViewGroup parent) {
                return (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.native_express_ad_container, parent, false);
            }

            @Override
            protected void recycleAdViewWrapper(ViewGroup wrapper, NativeExpressAdView adView) {
                // Removes only the first NativeExpressAdView found in the container and returns,
                // so the wrapper can be reused.
                ViewGroup adCell = wrapper.findViewById(R.id.ad_container);
                for (int i = 0; i < adCell.getChildCount(); i++) {
                    View child = adCell.getChildAt(i);
                    if (child instanceof NativeExpressAdView) {
                        adCell.removeViewAt(i);
                        return;
                    }
                }
            }
        };

        // Set the adapter.
        adAdapter.setAdapter(adapter);
        // Every branch places 8 items between ads with the first at index 3; "featured", "music"
        // and "funny" allow 3 ads and every other category 2, matched against the exact category
        // string.
        if ("featured".equals(getCategory())) {
            adAdapter.setLimitOfAds(3);
            adAdapter.setNoOfDataBetweenAds(8);
            adAdapter.setFirstAdIndex(3);
        } else if ("music".equals(getCategory())) {
            adAdapter.setLimitOfAds(3);
            adAdapter.setNoOfDataBetweenAds(8);
            adAdapter.setFirstAdIndex(3);
        } else if ("funny".equals(getCategory())) {
            adAdapter.setLimitOfAds(3);
            adAdapter.setNoOfDataBetweenAds(8);
            adAdapter.setFirstAdIndex(3);
        } else if ("life".equals(getCategory())) {
            adAdapter.setLimitOfAds(2);
            adAdapter.setNoOfDataBetweenAds(8);
            adAdapter.setFirstAdIndex(3);
        } else if ("movie".equals(getCategory())) {
            adAdapter.setLimitOfAds(2);
            adAdapter.setNoOfDataBetweenAds(8);
            adAdapter.setFirstAdIndex(3);
        } else if ("vlogs".equals(getCategory())) {
            adAdapter.setLimitOfAds(2);
            adAdapter.setNoOfDataBetweenAds(8);
            adAdapter.setFirstAdIndex(3);
        } else {
            adAdapter.setLimitOfAds(2);
            adAdapter.setNoOfDataBetweenAds(8);
            adAdapter.setFirstAdIndex(3);
        }

        // Use the AdmobExpressRecyclerAdapterWrapper as adapter for the RecyclerView.
        recyclerView.setAdapter(adAdapter);

    }
}
