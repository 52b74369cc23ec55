/*
 * Adds the preview fragment once to the child fragment manager. It then fills a ViewPager from
 * PAGES, creating each page from its class name when the pager asks for it. selectPage and
 * selectNextPage move the pager by list index, so the order of PAGES is the order on screen.
 */
package com.pelderen.livewallpaper.tb_wallpaper.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelderen.livewallpaper.tb_wallpaper.BasePreviewFragment;
import com.pelderen.livewallpaper.tb_wallpaper.CustomizeHue;
import com.pelderen.livewallpaper.tb_wallpaper.CustomizeInteraction;
import com.pelderen.livewallpaper.tb_wallpaper.CustomizeWallpaper;
import com.pelderen.livewallpaper.tb_wallpaper.DownloadLauncher;
import com.pelderen.livewallpaper.tb_wallpaper.R;

import java.util.Arrays;
import java.util.List;

/**
 * The live preview above a pager of the customize pages. Pages that leave the pager's reach are
 * created again when they come back, so they show what changed meanwhile.
 */
public class BasePagerFragment extends Fragment {

    public static final String FRAGMENT_TAG_PREVIEW = "FRAGMENT_TAG_PREVIEW";

    /**
     * selectPage looks pages up in this list by class.
     */
    protected static final List<Class<? extends Fragment>> PAGES = Arrays.asList(
            DownloadLauncher.class, CustomizeWallpaper.class, CustomizeHue.class, CustomizeInteraction.class);

    protected ViewPager mPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_pager, container, false);

        FragmentManager fm = getChildFragmentManager();
        if (fm.findFragmentByTag(FRAGMENT_TAG_PREVIEW) == null) {
            // commitNow adds the preview before this method goes on, whereas commit would only
            // schedule it.
            fm.beginTransaction().add(R.id.preview_container, new BasePreviewFragment(), FRAGMENT_TAG_PREVIEW).commitNow();
        }

        mPager = rootView.findViewById(R.id.pager);
        mPager.setAdapter(new FragmentStatePagerAdapter(fm) {
            @Override
            public Fragment getItem(int position) {
                // Fragment.instantiate needs a public no-argument constructor on every page class.
                return Fragment.instantiate(getContext(), PAGES.get(position).getName());
            }

            @Override
            public int getCount() {
                return PAGES.size();
            }
        });
        return rootView;
    }

    public void selectPage(Class<? extends Fragment> page) {
        // A class missing from PAGES gives index -1, which ViewPager clamps to the first page.
        mPager.setCurrentItem(PAGES.indexOf(page));
    }

    public void selectNextPage() {
        // On the last page the index goes past the end, which ViewPager clamps, so the pager stays
        // where it is.
        mPager.setCurrentItem(mPager.getCurrentItem() + 1);
    }
}
