/*
 * Maps each list position to either a wrapped row or an ad, recomputing the layout from the
 * current row count and settings on every call. Ad views are made lazily, one per ad index, kept
 * in adViews and moved into whichever holder shows that index; presets repeat in order across
 * indices. Changes in the wrapped adapter reach this wrapper through a ChangeForwarder as full
 * refreshes.
 */
package com.dratero.videobox.admob.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;
import com.dratero.videobox.ui.widget.ChangeForwarder;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps a feed's adapter and puts native ad cells among its rows: the first at position
 * firstAdIndex, then one after every noOfDataBetweenAds rows, at most limitOfAds, and only where
 * rows follow. An ad view stays hidden, so its cell takes no room, until its ad has loaded. Rows
 * keep their own positions, view types, clicks and changes.
 */
public abstract class AdmobExpressRecyclerAdapterWrapper extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The wrapped adapter must not use this view type, or its rows would be taken for ads.
     */
    private static final int VIEW_TYPE_AD = Integer.MAX_VALUE - 1;

    private final Context context;
    private final List<ExpressAdPreset> presets;
    private final String[] testDeviceIds;
    /**
     * Index k holds the view for ad k; views are kept for the wrapper's lifetime and reused on
     * every bind.
     */
    private final List<NativeExpressAdView> adViews = new ArrayList<>();
    private RecyclerView.Adapter adapter;
    /**
     * With the default of 0, no ads appear until setLimitOfAds is called.
     */
    private int limitOfAds = 0;
    private int noOfDataBetweenAds = 10;
    private int firstAdIndex = 0;

    private final ChangeForwarder observer = new ChangeForwarder(this);

    public AdmobExpressRecyclerAdapterWrapper(Context context, List<ExpressAdPreset> presets, String[] testDeviceIds) {
        this.context = context;
        this.presets = presets;
        this.testDeviceIds = testDeviceIds;
    }

    protected abstract void addAdViewToWrapper(ViewGroup wrapper, NativeExpressAdView adView);

    @NonNull
    protected abstract ViewGroup getAdViewWrapper(ViewGroup parent);

    protected abstract void recycleAdViewWrapper(ViewGroup wrapper, NativeExpressAdView adView);

    public void setAdapter(RecyclerView.Adapter adapter) {
        // Unregistering the old adapter's observer stops its changes from refreshing this wrapper;
        // the new adapter must not be null.
        if (this.adapter != null) {
            this.adapter.unregisterAdapterDataObserver(observer);
        }
        this.adapter = adapter;
        adapter.registerAdapterDataObserver(observer);
        notifyDataSetChanged();
    }

    /**
     * The setters announce nothing; the list sees the new layout only at the next notify.
     */
    public void setLimitOfAds(int limitOfAds) {
        this.limitOfAds = limitOfAds;
    }

    public void setNoOfDataBetweenAds(int noOfDataBetweenAds) {
        this.noOfDataBetweenAds = noOfDataBetweenAds;
    }

    public void setFirstAdIndex(int firstAdIndex) {
        this.firstAdIndex = firstAdIndex;
    }

    /**
     * Ad k comes after firstAdIndex + k * noOfDataBetweenAds rows.
     */
    private int getAdCount() {
        int rows = adapter == null ? 0 : adapter.getItemCount();
        int count = 0;
        // Example with firstAdIndex 0, noOfDataBetweenAds 10 and limit 3: 25 rows give 3 ads (25 >
        // 0, 10, 20), but 20 rows give 2, since no row would follow a third ad.
        while (count < limitOfAds && rows > firstAdIndex + count * noOfDataBetweenAds) {
            count++;
        }
        return count;
    }

    private int getAdPosition(int ad) {
        // Each earlier ad adds one position, so the step is noOfDataBetweenAds + 1: with 0 and 10,
        // ads sit at 0, 11 and 22.
        return firstAdIndex + ad * (noOfDataBetweenAds + 1);
    }

    /**
     * The ad shown at this position, or -1 for a row.
     */
    private int getAdAt(int position) {
        int adCount = getAdCount();
        for (int ad = 0; ad < adCount; ad++) {
            if (getAdPosition(ad) == position) {
                return ad;
            }
        }
        return -1;
    }

    private int getRowPosition(int position) {
        int adCount = getAdCount();
        int adsBefore = 0;
        // Counts the ads above this position and subtracts them: with ads at 0 and 11, position 12
        // maps to row 10.
        while (adsBefore < adCount && getAdPosition(adsBefore) < position) {
            adsBefore++;
        }
        return position - adsBefore;
    }

    private NativeExpressAdView getAdView(int ad) {
        while (adViews.size() <= ad) {
            // presets must not be empty, as the modulo by its size would throw; with two presets,
            // ads 0, 2 and 4 use the first.
            ExpressAdPreset preset = presets.get(adViews.size() % presets.size());
            final NativeExpressAdView adView = new NativeExpressAdView(context);
            adView.setVisibility(View.GONE);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    adView.setVisibility(View.VISIBLE);
                }
            });
            adView.setAdUnitId(preset.getAdUnitId());
            adView.setAdSize(preset.getAdSize());
            AdRequest.Builder request = new AdRequest.Builder();
            // Test device ids, when given, are added to every request.
            if (testDeviceIds != null) {
                for (String id : testDeviceIds) {
                    request.addTestDevice(id);
                }
            }
            adView.loadAd(request.build());
            adViews.add(adView);
        }
        return adViews.get(ad);
    }

    @Override
    public int getItemCount() {
        return adapter == null ? 0 : adapter.getItemCount() + getAdCount();
    }

    @Override
    public int getItemViewType(int position) {
        return getAdAt(position) >= 0 ? VIEW_TYPE_AD : adapter.getItemViewType(getRowPosition(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_AD) {
            return new NativeHolder(getAdViewWrapper(parent));
        }
        return adapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int ad = getAdAt(position);
        if (ad < 0) {
            adapter.onBindViewHolder(holder, getRowPosition(position));
            return;
        }
        ViewGroup wrapper = ((NativeHolder) holder).getAdViewWrapper();
        NativeExpressAdView adView = getAdView(ad);
        recycleAdViewWrapper(wrapper, adView);
        // A view can have only one parent, so the ad view is taken out of the holder that showed
        // it before being added here.
        if (adView.getParent() instanceof ViewGroup) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        addAdViewToWrapper(wrapper, adView);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        if (holder instanceof NativeHolder) {
            // Ad holders are handed back to the subclass with no ad view; row holders go to the
            // wrapped adapter.
            recycleAdViewWrapper(((NativeHolder) holder).getAdViewWrapper(), null);
        } else {
            adapter.onViewRecycled(holder);
        }
    }
}
