/*
 * Shows the Home tab: a ViewPager of five category video fragments under a tab strip whose labels
 * come from string resources. initViews, run from onActivityCreated, builds the titles and the
 * child fragments in matching order and hands both to HomeTitlePagerAdapter through the child
 * fragment manager. When a page is selected, or when the container refreshes the whole tab,
 * selectTab marks every child inactive and then refreshes only the current one. As a result, only
 * the visible category does refresh work.
 */
package com.dratero.videobox.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dratero.videobox.R;
import com.dratero.videobox.model.HomeTitle;
import com.dratero.videobox.theme.view.colortrackview.ColorTrackTabLayout;
import com.dratero.videobox.ui.adapter.HomeTitlePagerAdapter;
import com.dratero.videobox.ui.home.EntertainmentVideosFragment;
import com.dratero.videobox.ui.home.FeaturedVideosFragment;
import com.dratero.videobox.ui.home.FragmentEx;
import com.dratero.videobox.ui.home.FunnyVideosFragment;
import com.dratero.videobox.ui.home.MoviesVideosFragment;
import com.dratero.videobox.ui.home.MusicVideosFragment;
import com.dratero.videobox.utils.DensityUtils;
import com.dratero.videobox.utils.DeviceUtils;
import com.dratero.videobox.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends FragmentEx {

    private LayoutInflater inflater;
    private View rootView;
    private Context context;

    private ViewPager viewPager;
    private ColorTrackTabLayout tabLayout;
    private HomeTitlePagerAdapter adapter;

    ImageView categoryIcon;


    private List<FragmentEx> fragments;
    /**
     * Filled by addTitles. Index i labels fragments.get(i), so both lists must keep the same order
     * and length.
     */
    private List<HomeTitle> titles = new ArrayList<>();

    /**
     * For example, selecting page 2 marks all five children inactive and then refreshes only the
     * music fragment.
     */
    private void selectTab(int position) {
        notifyFragmentsHidden();
        FragmentEx fragment = fragments.get(position);
        fragment.refresh();
    }

    private void initViews() {
        viewPager = rootView.findViewById(R.id.view_pager);
        tabLayout = rootView.findViewById(R.id.title_tab);
        categoryIcon = rootView.findViewById(R.id.icon_category);

        // Titles must exist before setOffscreenPageLimit below reads their count.
        addTitles();

        fragments = new ArrayList<FragmentEx>();
        fragments.add(new FeaturedVideosFragment());
        fragments.add(new FunnyVideosFragment());
        fragments.add(new MusicVideosFragment());
        fragments.add(new MoviesVideosFragment());
        fragments.add(new EntertainmentVideosFragment());

        adapter = new HomeTitlePagerAdapter(getChildFragmentManager(), fragments, titles);
        viewPager.setAdapter(adapter);
        // The offscreen limit equals the page count (5), so pages are not destroyed when the user
        // swipes away from them.
        viewPager.setOffscreenPageLimit(titles.size());
        viewPager.setCurrentItem(0);
        // The page listener is only added below, so the first page has to be refreshed by hand
        // here.
        selectTab(0);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Tablets get 20 dp of padding on each side of a tab, phones 10 dp.
        if (DeviceUtils.isTablet(getContext())) {
            tabLayout.setTabPaddingLeftAndRight(DensityUtils.dpToPx(20.0F), DensityUtils.dpToPx(20.0F));
        } else {
            tabLayout.setTabPaddingLeftAndRight(DensityUtils.dpToPx(10.0F), DensityUtils.dpToPx(10.0F));
        }
        tabLayout.setupWithViewPager(viewPager);
        // Posted so it runs after layout, when getMeasuredWidth holds a real value. Child 0 is
        // taken as the tab strip, and its measured width becomes its minimum width.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup tabStrip = (ViewGroup) tabLayout.getChildAt(0);
                tabStrip.setMinimumWidth(tabStrip.getMeasuredWidth());
            }
        });
    }

    private void addTitles() {
        // The order here must match the fragment order in initViews: featured, funny, music,
        // movie, entertainment.
        titles.add(new HomeTitle(ResourceUtils.getStringResource(getContext(), R.string.category_featured), "1"));
        titles.add(new HomeTitle(ResourceUtils.getStringResource(getContext(), R.string.category_funny), "1"));
        titles.add(new HomeTitle(ResourceUtils.getStringResource(getContext(), R.string.category_music), "1"));
        titles.add(new HomeTitle(ResourceUtils.getStringResource(getContext(), R.string.category_movie), "1"));
        titles.add(new HomeTitle(ResourceUtils.getStringResource(getContext(), R.string.category_entertainment), "1"));
    }

    private void notifyFragmentsHidden() {
        for (FragmentEx fragment : fragments) {
            if (null != fragment) {
                fragment.markInactive();
            }
        }
    }

    @Override
    public void refresh() {
        super.refresh();
        // viewPager stays null until initViews runs, so a refresh that comes before then does
        // nothing.
        if (null != viewPager) {
            selectTab(viewPager.getCurrentItem());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = getActivity();
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.videobox_fragment_home, null);
        this.inflater = inflater;
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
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
