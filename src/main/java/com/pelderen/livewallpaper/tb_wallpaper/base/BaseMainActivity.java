/*
 * On create it stores the application context through Utils.init and adds the pager fragment once.
 * It also listens for connectivity broadcasts and posts a NetConnectEvent on each change from
 * offline to online. It records the back stack's depth and top entry name whenever the stack
 * changes, and opens promoted themes after logging the click. The receiver is registered in
 * onCreate and removed in onDestroy.
 */
package com.pelderen.livewallpaper.tb_wallpaper.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.timmystudios.tmelib.TmeAppCompatActivity;
import com.timmystudios.tmelib.TmeCustomSettings;
import com.pelderen.livewallpaper.Utils;
import com.pelderen.livewallpaper.analytics.Analytics;
import com.pelderen.livewallpaper.tb_wallpaper.PromotedThemesResponse;
import com.pelderen.livewallpaper.tb_wallpaper.R;
import com.pelderen.livewallpaper.tb_wallpaper.UiUtils;
import com.pelderen.livewallpaper.tb_wallpaper.events.NetConnectEvent;
import com.pelderen.livewallpaper.tb_wallpaper.settings.CustomSettings;

import org.greenrobot.eventbus.EventBus;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Sets up the screen: the pager with the preview and pages, the loading indicator, and the
 * fragments opened over them, whose back stack it follows.
 */
public abstract class BaseMainActivity extends TmeAppCompatActivity implements FragmentManager.OnBackStackChangedListener {

    /**
     * The pager is looked up by this tag after recreation, so a second pager is not added.
     */
    public static final String FRAGMENT_TAG_PAGER = "PagerFragment";

    /**
     * Kept current by onBackStackChanged; the values are 0 and null while the stack is empty.
     */
    protected int mCurrentBackStackFragmentCount;
    protected String mTopBackStackFragmentTag;

    /**
     * The last known connectivity, so that only a change from offline to online posts an event.
     */
    private boolean mOffline;
    private BroadcastReceiver mConnectivityReceiver;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its fonts to the views this activity
        // inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.init(this);
        setContentView(R.layout.activity_main);

        FragmentManager fm = getSupportFragmentManager();
        fm.addOnBackStackChangedListener(this);
        // After recreation the fragment manager restores the pager by itself, so adding another
        // one would stack two pagers.
        if (fm.findFragmentByTag(FRAGMENT_TAG_PAGER) == null) {
            fm.beginTransaction().add(R.id.fragment_container, new BasePagerFragment(), FRAGMENT_TAG_PAGER).commit();
        }

        // Tells the pages when the device is online again.
        mOffline = Utils.isOffline(this);
        mConnectivityReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                boolean offline = Utils.isOffline(context);
                // A broadcast that leaves the device offline, or one from online to online, posts
                // nothing.
                if (mOffline && !offline) {
                    EventBus.getDefault().post(new NetConnectEvent());
                }
                mOffline = offline;
            }
        };
        registerReceiver(mConnectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mConnectivityReceiver);
        super.onDestroy();
    }

    @Override
    protected Class<? extends TmeCustomSettings> getCustomSettingsClass() {
        return CustomSettings.class;
    }

    @Override
    public void onBackStackChanged() {
        FragmentManager fm = getSupportFragmentManager();
        mCurrentBackStackFragmentCount = fm.getBackStackEntryCount();
        // The top entry is at count minus one, so entries 0 to 2 give index 2; its name is the one
        // passed to addToBackStack.
        mTopBackStackFragmentTag = mCurrentBackStackFragmentCount > 0
                ? fm.getBackStackEntryAt(mCurrentBackStackFragmentCount - 1).getName() : null;
    }

    /**
     * Opens a promoted theme's store page.
     */
    public void goToPromotedItem(PromotedThemesResponse theme, String source, int position) {
        // Logged before the store url is opened, so the click is counted even when no app opens
        // it.
        Analytics.tagEvent(Analytics.Event.CLICK_PROMOTED_THEME,
                new Analytics.ParamValue(Analytics.Param.NAME, theme.theme_name),
                new Analytics.ParamValue(Analytics.Param.SOURCE, source),
                new Analytics.ParamValue(Analytics.Param.POSITION, String.valueOf(position)));
        UiUtils.openStoreUrl(theme.store_url, this);
    }
}
