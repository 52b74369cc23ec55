/*
 * Shows a grid of wallpaper backgrounds and applies the one the user taps. The list is rebuilt on
 * each NetConnectEvent: first an embedded default and a "popular" action, then (when online) the
 * first two store backgrounds from the remote custom settings, cross-promo entries, and events
 * replayed from a file-backed EventsCache. Tapping a store or cached tile loads its bitmap into a
 * CallbackStateLoader, and onLoaderStateChanged applies the result on success. The selected tile
 * is tracked by an integer hash kept in shared preferences and matched again on every bind, so the
 * check mark follows the item rather than the view.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.timmystudios.tmelib.TmeAppCompatActivity;
import com.timmystudios.tmelib.TmeCustomSettings;
import com.timmystudios.tmelib.TmeResultCallback;
import com.pelderen.livewallpaper.CachedImages;
import com.pelderen.livewallpaper.LWPUtils;
import com.pelderen.livewallpaper.Utils;
import com.pelderen.livewallpaper.analytics.Analytics;
import com.pelderen.livewallpaper.tb_wallpaper.events.ItemSelectedEvent;
import com.pelderen.livewallpaper.tb_wallpaper.events.NetConnectEvent;
import com.pelderen.livewallpaper.tb_wallpaper.events.cache.CachedEvent;
import com.pelderen.livewallpaper.tb_wallpaper.events.cache.EventsCache;
import com.pelderen.livewallpaper.tb_wallpaper.items.BaseDisplayItemsAdapter;
import com.pelderen.livewallpaper.tb_wallpaper.items.DisplayItem;
import com.pelderen.livewallpaper.tb_wallpaper.items.ItemHolder;
import com.pelderen.livewallpaper.tb_wallpaper.settings.Background;
import com.pelderen.livewallpaper.tb_wallpaper.settings.CustomSettings;
import com.pelderen.livewallpapers.structs.Texture;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class CustomizeWallpaper extends
        CustomizeFragment
        implements CallbackStateLoader.OnStateChangeListener {

    /**
     * File name under the activity's cache directory where selection events are stored so they can
     * be replayed, including when offline.
     */
    protected static String EVENTS_CACHE_FILE_NAME = "CustomizeWallpaper.cache";

    protected static String SELECTED_ITEM_HASH_KEY = "WallpaperSelectedItemHash";
    /**
     * Equals the hash getItemHash gives EMBEDDED items, so with nothing stored yet the embedded
     * default tile is the one shown as checked.
     */
    protected static int SELECTED_ITEM_DEFAULT_HASH = 0;

    protected int mSelectedItemHash = SELECTED_ITEM_DEFAULT_HASH;
    /**
     * Holder whose check mark is visible; setSelection hides it before checking a new one, and
     * binding reassigns it when a recycled holder gets the selected item.
     */
    protected ItemHolder mSelectedItemHolder;
    private Listener mListener;
    /**
     * Replaced on every NetConnectEvent and appended to by onItemSelectedEvent, so it must exist
     * before an ItemSelectedEvent arrives.
     */
    protected EventsCache mEventsCache;

    boolean mGalleryAndCameraOn;

    View mGalleryAndCamera;
    View mGallery;
    View mCamera;

    /**
     * A tap starts a load only while this loader is READY; onLoaderStateChanged swaps in a new
     * loader after success, failure or cancel so the next tap is accepted.
     */
    CallbackStateLoader mLoaderBackground = new CallbackStateLoader(this);
    /**
     * Background whose image is loading; set on tap before the load starts and read when the
     * loader reports SUCCESS.
     */
    Background mLoadingDataInfo;


    public CustomizeWallpaper() {
        super();
    }

    /**
     * Implemented by the host activity; every call below is null-guarded, so a host without it
     * just gets no callbacks.
     */
    public interface Listener {
        public void onWallpaperLoading(boolean start);

        public void onShowGallery();

        public void onCameraCapture();

        public void onShowCrossPromo(CustomizeWallpaper customizeWallpaper);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_thumbnail_wallpaper, container, false);

        mItems = rootView.findViewById(R.id.items);
        mDisplayItemsAdapter = newAdapter();
        mItems.setAdapter(mDisplayItemsAdapter);

        gridLayoutManager = new CustomGridLayoutManager(getContext(), getItemsNumColumns(), GridLayoutManager.VERTICAL, false);
        mItems.setLayoutManager(gridLayoutManager);


        mGalleryAndCamera = rootView.findViewById(R.id.gallery_and_camera);
        mGallery = rootView.findViewById(R.id.gallery);
        mCamera = rootView.findViewById(R.id.camera);

        mGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onShowGallery();
                }
            }
        });

        mCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onCameraCapture();
                }
            }
        });

        // Set to true here, so the gallery and camera row is shown.
        mGalleryAndCameraOn = true;
        mGalleryAndCamera.setVisibility(mGalleryAndCameraOn ? View.VISIBLE : View.GONE);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getActivity() instanceof Listener) {
            mListener = (Listener) getActivity();
        }

        // Builds the list once directly before subscribing, so the grid is filled even if no
        // NetConnectEvent is ever posted.
        onNetConnectEvent(new NetConnectEvent());

        // Registration here is paired with unregistering in onDestroyView.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onNetConnectEvent(final NetConnectEvent event) {
        // Each call starts from an empty list, leaving the default at index 0 and the popular
        // action at index 1 before any inserts.
        getAdapter().removeAllItems();

        getAdapter().addItem(new DisplayItem().setEmbedded(getString(R.string.default_name), DisplayItem.SubType.BACKGROUND,
                R.drawable.bg_1_bg_1024,
                false, null
        ));

        getAdapter().addItem(new DisplayItem().setAction(getString(R.string.popular_name), DisplayItem.SubType.POPULAR,
                R.mipmap.popular,
                false, null
        ));

        mEventsCache = new EventsCache(new File(getActivity().getCacheDir(), EVENTS_CACHE_FILE_NAME));

        // Settings arrive asynchronously, possibly after the fragment is detached, which is why
        // the callback bails out when there is no context.
        Utils.castOrNull(getActivity(), TmeAppCompatActivity.class).getCustomSettings(new TmeResultCallback<TmeCustomSettings>() {

            @Override
            public void onResult(final TmeCustomSettings customSettings) {
                final Context context = getContext();
                if (context == null) {
                    return;
                }

                // Offline, every cached group is replayed from the file; online, store items are
                // added first and then only the see-more and gallery groups are replayed and the
                // cache saved.
                if (Utils.isOffline(context)) {
                    mEventsCache.loadAndPost(Background.class, CachedEvent.Group.LOAD_ALL);
                } else {
                    final CustomSettings cs = Utils.castOrNull(customSettings, CustomSettings.class);

                    // The launcher package is recorded only when it is promoted; the
                    // download-launcher page reads it back to check whether it is installed.
                    if (cs != null && cs.launcherPackage != null && cs.promoteLauncher) {
                        Utils.setLauncherPackage(cs.launcherPackage);
                    }

                    if (cs != null && cs.storeData != null && cs.storeData.bgList != null) {
                        int counter;
                        //add "new" tag path to recent item
                        int newItems = Math.min(cs.storeData.bgList.size(), 2);
                        // Each item goes in at index 1, so the later one lands above the earlier:
                        // with bgList [A, B] the list becomes default, B, A, popular.
                        for (int i = 0; i < newItems; i++) {
                            Background bgNew = cs.storeData.bgList.get(i);
                            DisplayItem di = new DisplayItem().setStore(bgNew.name, bgNew.preview,
                                    false, bgNew);
                            getAdapter().addItem(1, di);
                        }

                        // preload 2 "new" backgrounds items
                        for (int i = 0; i < newItems; i++) {
                            Background bgNew = cs.storeData.bgList.get(i);
                            // fetch() with no target only warms the image cache, so the full image
                            // is ready if the tile is tapped.
                            Picasso.with(getContext()).load(bgNew.url).fetch();
                        }

                        // preload hue
                        for (int i = 0; i < newItems; i++) {
                            Background bgNew = cs.storeData.bgList.get(i);
                            // Hue previews of the same two backgrounds are warmed too.
                            for (Background.Hue hue : bgNew.hueList) {
                                Picasso.with(getContext()).load(hue.preview).fetch();
                            }
                        }
                        //cross promo

                        List<PromotedThemesResponse> promotedThemes = cs.promotedThemes;

                        if (promotedThemes != null) {
                            // Rotates where the cross-promo list starts: with 12 entries counter
                            // is 2, so i = 0 reads entry (2 × offset) mod 12 and the modulo wraps
                            // so each entry is visited once; lists under 6 give counter 0 and keep
                            // their order.
                            counter = (promotedThemes.size() / 6);
                            for (int i = 0; i < promotedThemes.size(); i++) {
                                PromotedThemesResponse d = promotedThemes.get((i + counter * MainActivity.CROSS_PROMO_OFFSET_FOR_BACKGROUND) % promotedThemes.size());
                                // Themes without a background image are skipped; the rest are
                                // appended after all other items.
                                if (d.background != null) {
                                    getAdapter().addItem(new DisplayItem().setCrossPromo(d.theme_name, d.background, false, d));
                                }
                            }
                        }

                    }

                    // Replay happens after the store items are added, then the cache file is
                    // rewritten.
                    mEventsCache.loadAndPost(Background.class, CachedEvent.Group.PAGE_SEE_MORE);
                    mEventsCache.loadAndPost(Background.class, CachedEvent.Group.PAGE_GALLERY);

                    mEventsCache.save();

                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        SharedPreferences prefs = Utils.getSharedPrefs(getContext());

        // A missing key yields the default hash, which selects the embedded item.
        mSelectedItemHash = prefs.getInt(SELECTED_ITEM_HASH_KEY, SELECTED_ITEM_DEFAULT_HASH);
        // Rebinding sets the holder again in onBindViewHolder when its hash matches. Keeping the
        // old one could hide the check mark on a recycled view.
        mSelectedItemHolder = null;
        // Rebinding every tile re-runs the hash match, so the check mark reflects the value just
        // read.
        getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        // A pending load is cancelled before the fragment goes away.
        mLoaderBackground.cancel(getContext());

        super.onDestroy();
    }

    @Subscribe
    public void onItemSelectedEvent(final ItemSelectedEvent event) {
        // The event's data is read as a Background and its URL is used to find duplicates.
        Background bg = Utils.castOrNull(event.data, Background.class);

        // Only the first tile with the same URL is removed, so a re-selected background moves to
        // the front instead of appearing twice.
        int dup = -1;
        for (int i = 0, s = getAdapter().getItemCount(); i < s; i++) {
            DisplayItem item = getAdapter().getItem(i);
            if (bg.url.equals(item.getUrl())) {
                dup = i;
                break;
            }
        }

        if (-1 != dup) {
            getAdapter().removeItem(dup);
        }

        // Index 0 puts the new cached tile ahead of even the embedded default.
        getAdapter().addItem(0, new DisplayItem().setCached(event.name, bg.url, event.autoApply, bg));

        // Storing the event lets the tile be restored when the list is rebuilt from the cache
        // file.
        mEventsCache.add(event);
        mEventsCache.save();
    }

    @Override
    public void onLoaderStateChanged(CallbackStateLoader.LoaderState oldState, CallbackStateLoader.LoaderState newState) {
        if (newState == CallbackStateLoader.LoaderState.SUCCESS) {
            // SUCCESS is only expected after a tap has set mLoadingDataInfo; reaching it without
            // one is treated as a state error.
            if (null == mLoadingDataInfo) {
                throw new IllegalStateException();
            }
            final Context context = getContext();
            SharedPreferences prefs = Utils.getSharedPrefs(context);
            // The default hue index comes from a resource and is clamped into [0, size − 1]: a
            // default of 5 with 3 hues becomes 2, and an empty hue list gives −1, which is raised
            // to 0.
            int h = Integer.valueOf(context.getResources().getString(R.string.hue_default));
            if (h >= mLoadingDataInfo.hueList.size())
                h = mLoadingDataInfo.hueList.size() - 1;
            if (h < 0) {
                h = 0;
            }
            //set correct hue indexes
            LWPUtils.sendHueDataToNative(mLoadingDataInfo);
            // The hue list goes to native code first, then the chosen index.
            Utils.sendHueToNative(h, prefs, context);

            //set Custom wallpaper

            Texture t = LWPUtils.changeBackground(getContext(), mLoaderBackground.getDrawable(getContext()), mLoadingDataInfo);

            Utils.saveBackground(getContext(), mLoadingDataInfo, t);

            if (mListener != null) {
                mListener.onWallpaperLoading(false);
            }

            // A fresh loader returns to READY so later taps can start a new load.
            mLoaderBackground = new CallbackStateLoader(this);

        } else if (newState == CallbackStateLoader.LoaderState.FAILED
                || newState == CallbackStateLoader.LoaderState.CANCELLED) {
            // Failure and cancel only end the loading indicator; nothing is applied or saved.
            if (mListener != null) {
                mListener.onWallpaperLoading(false);
            }
            mLoaderBackground = new CallbackStateLoader(this);
        }
    }

    /**
     * Tags the click and stores the time the background was set, in milliseconds.
     */
    protected void setAnalyticsAndMetaData(String name) {
        Analytics.tagEvent(Analytics.Event.CLICK_BACKGROUND, new Analytics.ParamValue(Analytics.Param.NAME, name));

        long now = System.currentTimeMillis();
        Utils.getSharedPrefs(getContext()).edit().putLong(getContext().getString(R.string.key_background_set_time), now).apply();
    }

    @Override
    protected BaseDisplayItemsAdapter newAdapter() {
        return new WallpaperDisplayItemsAdapter();
    }

    public class WallpaperDisplayItemsAdapter extends BaseDisplayItemsAdapter {

        /**
         * Only one holder shows a check at a time; the hash is persisted so onResume and later
         * binds restore the same selection.
         */
        protected void setSelection(ItemHolder h, int itemHash) {
            if (mSelectedItemHolder != null) {
                mSelectedItemHolder.checked.setVisibility(View.INVISIBLE);
            }

            h.checked.setVisibility(View.VISIBLE);

            mSelectedItemHolder = h;
            mSelectedItemHash = itemHash;


            Utils.getSharedPrefs(h.view.getContext()).edit().putInt(SELECTED_ITEM_HASH_KEY, mSelectedItemHash).apply();
        }


        /**
         * EMBEDDED items share the default hash, STORE and CACHED items use their URL's hashCode,
         * and all other types get −1; those other types never reach setSelection.
         */
        protected int getItemHash(DisplayItem item) {
            int itemHash = -1;
            switch (item.getType()) {
                case EMBEDDED:
                    itemHash = SELECTED_ITEM_DEFAULT_HASH;
                    break;
                case STORE:
                case CACHED:
                    itemHash = item.getUrl().hashCode();
                    break;
            }

            return itemHash;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder rvh, final int position, List payloads) {
            super.onBindViewHolder(rvh, position, payloads);

            final ItemHolder h = (ItemHolder) rvh;
            final DisplayItem item = getItem(position);
            final int itemHash = getItemHash(item);

            // Binding reapplies the check state because recycled holders may still show a mark
            // from another item.
            if (mSelectedItemHash == itemHash) {
                h.checked.setVisibility(View.VISIBLE);
                mSelectedItemHolder = h;
            } else {
                h.checked.setVisibility(View.INVISIBLE);
            }

            // Only the popular action tile is centered without cropping and shows the ad icon.
            if (item.getType() == DisplayItem.Type.ACTION && item.getSubType() == DisplayItem.SubType.POPULAR) {
                h.image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                h.showAdIcon(true);
            } else {
                h.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                h.showAdIcon(false);
            }

            h.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    h.viewClickAnimation.start();

                    switch (item.getType()) {
                        case STORE:
                        case CACHED:
                            // Taps are ignored while a load is in progress, so only one background
                            // loads at a time.
                            if (mLoaderBackground.getState() == CallbackStateLoader.LoaderState.READY) {
                                final Background data = (Background) item.getData();
                                mLoadingDataInfo = data;

                                if (mListener != null) {
                                    mListener.onWallpaperLoading(true);
                                }

                                // The local image file is tried first and handed straight to the
                                // loader; otherwise Picasso downloads the URL into the loader.
                                Bitmap bitmap = CachedImages.getBitmapFromFile(CachedImages.getFile(data.url));
                                if (bitmap != null) {
                                    mLoaderBackground.onBitmapLoaded(bitmap, null);
                                } else {
                                    Picasso.with(getContext()).load(data.url).into(mLoaderBackground);
                                }

                                setAnalyticsAndMetaData(data.name);
                                // The tile is marked selected at tap time, before the image has
                                // finished loading.
                                setSelection(h, itemHash);
                            }
                            break;
                        case EMBEDDED:
                            // The embedded tile is applied from the drawable already in its
                            // thumbnail, without background data; if it is not a BitmapDrawable,
                            // nothing is applied but the tile is still selected.
                            BitmapDrawable bd = Utils.castOrNull(h.image.getDrawable(), BitmapDrawable.class);
                            if (bd != null) {
                                Texture t = LWPUtils.changeBackground(getContext(), bd, null);
                                Utils.saveBackground(getContext(), null, t);
                            }
                            setAnalyticsAndMetaData(getString(R.string.default_name));
                            setSelection(h, itemHash);
                            break;
                        case ACTION:
                            switch (item.getSubType()) {
                                case POPULAR:
                                    if (mListener != null) {
                                        mListener.onShowCrossPromo(CustomizeWallpaper.this);
                                    }
                                    break;

                                // The gallery action does nothing here; gallery access goes
                                // through the separate button.
                                case GALLERY:
                                    break;
                            }
                            break;
                        // This assumes the host is MainActivity and passes the tapped position
                        // along with the source label.
                        case CROSS_PROMO:
                            ((MainActivity) getActivity()).goToPromotedItem((PromotedThemesResponse) item.getData(),
                                    getContext().getString(R.string.source_customize_background), position);
                            break;
                    }
                }
            });
        }

    }

}
