/*
 * Shows a grid of hue presets for the wallpaper, followed by a popular entry and cross-promotion
 * themes, and applies the tapped hue to the native renderer. onCreate picks where the hues come
 * from. With no current background it uses config data and embedded drawables. Otherwise it builds
 * HueChangerData from the background's hue list and registers it with Native. onNetConnectEvent
 * rebuilds the adapter's items, first when the activity is created and again on every
 * NetConnectEvent while registered with the EventBus. The selected hue is kept as an int hash in
 * shared preferences, reloaded in onResume and matched against each item as it is bound.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.timmystudios.tmelib.TmeAppCompatActivity;
import com.timmystudios.tmelib.TmeCustomSettings;
import com.timmystudios.tmelib.TmeResultCallback;
import com.pelderen.livewallpaper.ConfigUtils;
import com.pelderen.livewallpaper.Native;
import com.pelderen.livewallpaper.Utils;
import com.pelderen.livewallpaper.analytics.Analytics;
import com.pelderen.livewallpaper.tb_wallpaper.events.NetConnectEvent;
import com.pelderen.livewallpaper.tb_wallpaper.items.BaseDisplayItemsAdapter;
import com.pelderen.livewallpaper.tb_wallpaper.items.DisplayItem;
import com.pelderen.livewallpaper.tb_wallpaper.items.ItemHolder;
import com.pelderen.livewallpaper.tb_wallpaper.settings.Background;
import com.pelderen.livewallpaper.tb_wallpaper.settings.CustomSettings;
import com.pelderen.livewallpapers.structs.HueChangerData;
import com.pelderen.livewallpapers.structs.Tuple;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class CustomizeHue extends CustomizeFragment
{
    /**
     * Implemented by the host activity to open cross-promotion when the popular entry is tapped;
     * onActivityCreated stores it only if the activity implements it.
     */
    public interface Listener
    {
        void onShowCrossPromo(CustomizeHue customizeHue);
    }

    protected Listener mListener;

    public class HueDisplayItemsAdapter extends BaseDisplayItemsAdapter
    {
        /**
         * Moves the check mark from the remembered holder to h and persists the hash with commit,
         * so the value is written before the method returns and onResume can read it back.
         */
        protected void setSelection(ItemHolder h, int hash)
        {
            if (mSelectedItemHolder != null)
                mSelectedItemHolder.checked.setVisibility(View.INVISIBLE);

            h.checked.setVisibility(View.VISIBLE);

            mSelectedItemHolder = h;
            mSelectedItemHash = hash;

            Utils.getSharedPrefs(h.view.getContext()).edit().putInt(SELECTED_ITEM_HASH_KEY, mSelectedItemHash).commit();
        }

        /**
         * Hue items carry their hue value as int data, which doubles as the selection hash; every
         * other type yields -1, which never equals the default hash of 1.
         */
        protected int getItemHash(final DisplayItem item)
        {
            if (item.getType() == DisplayItem.Type.EMBEDDED ||
                    item.getType() == DisplayItem.Type.STORE ||
                    item.getType() == DisplayItem.Type.CACHED)
            {
                return (int) item.getData();
            }

            return -1;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads)
        {
            super.onBindViewHolder(holder, position, payloads);

            final ItemHolder h = (ItemHolder)holder;
            final DisplayItem item = getItem(position);
            int hash = getItemHash(item);

            // Binding is where mSelectedItemHolder is learned again after onResume clears it, so
            // setSelection can later hide the check mark on the right row.
            if (mSelectedItemHash == hash)
            {
                h.checked.setVisibility(View.VISIBLE);
                mSelectedItemHolder = h;
            }
            else
            {
                h.checked.setVisibility(View.INVISIBLE);
            }

            // Only the popular action shows the ad icon and is fitted inside its cell; every other
            // row is cropped to fill.
            if (item.getType() == DisplayItem.Type.ACTION &&
                    item.getSubType() == DisplayItem.SubType.POPULAR)
            {
                h.image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                h.showAdIcon(true);
            }
            else
            {
                h.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                h.showAdIcon(false);
            }

            h.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    h.viewClickAnimation.start();

                    switch(item.getType())
                    {
                        case ACTION:
                        {
                            switch (item.getSubType())
                            {
                                case POPULAR:
                                {
                                    if (mListener != null)
                                        mListener.onShowCrossPromo(CustomizeHue.this);
                                }
                                break;
                            }

                            return;
                        }

                        case EMBEDDED:
                        case STORE:
                        case CACHED:
                        {
                            // The item's int data is the hue sent to native, logged to analytics
                            // as its decimal text and, because getItemHash returns the same value
                            // for these types, saved as the selection.
                            int val = (int) item.getData();
                            Context context = getContext();
                            SharedPreferences pref = Utils.getSharedPrefs(context);

                            Utils.sendHueToNative(val, pref, context);
                            setAnalyticsAndMetaData(val + "");
                            setSelection(h, hash);
                        }
                        return;

                        // Cross-promo rows hand their PromotedThemesResponse, the source string
                        // for this screen and the row position to the activity.
                        case CROSS_PROMO:
                        {
                            ((MainActivity)getActivity())
                                    .goToPromotedItem((PromotedThemesResponse) item.getData(),
                                            getContext().getString(R.string.source_customize_hue),
                                            position);
                        }
                        return;
                    }
                }
            });
        }
    }

    /**
     * Hue colours for the current wallpaper; built in onCreate and, when a background exists,
     * passed to Native.
     */
    protected HueChangerData mHueChangerData = null;
    protected String[] mNameList = null;
    /**
     * Parallel to mNameList. Null means hues come from drawables named hue0, hue1 and so on;
     * non-null means each entry is a preview URL or path.
     */
    protected String[] mPreviewList = null;
    protected static String SELECTED_ITEM_HASH_KEY = "HueSelectedItemHash";
    protected static int SELECTED_ITEM_DEFAULT_HASH = 1;
    /**
     * Hash of the selected hue, 1 until onResume loads the stored value.
     */
    protected int mSelectedItemHash = SELECTED_ITEM_DEFAULT_HASH;
    protected ItemHolder mSelectedItemHolder;

    public CustomizeHue()
    {}

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // No current background means the built-in hue set: config data plus names from resources,
        // with previews left null so onNetConnectEvent uses drawables.
        final Background bg = Utils.getCurrentBackgroundObject();

        if (bg == null)
        {
            mHueChangerData = ConfigUtils.loadHueChangerData(getContext());
            mNameList = getContext().getResources().getStringArray(R.array.list_hue_entries);
            mPreviewList = null;
        }
        else
        {
            mHueChangerData = new HueChangerData();
            // Background hues supply only h, s and v, so speeds is an empty array and each Hue
            // becomes one Tuple at the same index as its name and preview.
            mHueChangerData.speeds = new float[0];
            int size = bg.hueList.size();
            mHueChangerData.color_values = new Tuple[size];
            mNameList = new String[size];
            mPreviewList = new String[size];

            for (int i = 0; i < size; i++)
            {
                Background.Hue currH = bg.hueList.get(i);
                mHueChangerData.color_values[i] = new Tuple(currH.h,  currH.s,  currH.v);
                mNameList[i] = currH.name;
                mPreviewList[i] = currH.preview;
            }

            // The data is registered with Native first, then the hue saved in preferences is sent
            // again for this background.
            Native.addHueChangerData(mHueChangerData);
            Context context = getContext();
            SharedPreferences pref = Utils.getSharedPrefs(context);
            Utils.sendHueToNative(pref, context);
        }
    }

    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        if (getActivity() instanceof Listener)
            mListener = (Listener)getActivity();

        // Filling the list directly before registering gives the grid its items even if no
        // NetConnectEvent ever arrives; later events rebuild it.
        onNetConnectEvent(new NetConnectEvent());
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        // Pairs with the registration in onActivityCreated, so events stop once the view is gone.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onNetConnectEvent(NetConnectEvent e)
    {
        // Every call clears and rebuilds the whole list, so repeated events do not duplicate rows.
        getAdapter().removeAllItems();

        if (mPreviewList != null)
        {
            for (int i = 0, len = mNameList.length; i < len; i++)
            {
                @SuppressWarnings("UnnecessaryLocalVariable")
                String name = mNameList[i];
                String preview = mPreviewList[i];

                // Entries with a missing name or preview are skipped, but i still advances.
                if (name == null || preview == null)
                {
                    continue;
                }

                // A preview containing http becomes a STORE item; anything else becomes a CACHED
                // item.
                if (preview.contains("http"))
                    getAdapter().addItem(new DisplayItem().setStore(name, preview, false, i));
                else {
                    getAdapter().addItem(new DisplayItem().setCached(name, preview, false, i));
                }
            }
        }
        else
        {
            for (int i = 0, len = mNameList.length; i < len; i++)
            {
                @SuppressWarnings("UnnecessaryLocalVariable")
                String name = mNameList[i];
                // Drawables are looked up by the names hue0, hue1 and so on; getIdentifier returns
                // 0 when no such drawable exists.
                int resId = getResources().getIdentifier("hue" + i, "drawable", getContext().getPackageName());
                getAdapter().addItem(new DisplayItem().setEmbedded(name, DisplayItem.SubType.HUE, resId, false, i));
            }
        }

        // The popular entry is added after all hues; cross-promo items arrive later through the
        // callback and land after it.
        getAdapter().addItem(new DisplayItem().setAction(
                getString(R.string.popular_name),
                DisplayItem.SubType.POPULAR,
                R.mipmap.popular, false, null)
        );

        Utils.castOrNull(getActivity(), TmeAppCompatActivity.class).getCustomSettings(new TmeResultCallback<TmeCustomSettings>()
        {

            @Override
            public void onResult(TmeCustomSettings customSettings)
            {
                CustomSettings settings = Utils
                        .castOrNull(customSettings, CustomSettings.class);

                if (settings == null)
                {
                    return;
                }

                // getContext() is null once the fragment has detached, so late results are
                // dropped; promoted themes are added only when store background data is present.
                if (settings.storeData == null || settings.storeData.bgList == null || getContext() == null)
                {
                    return;
                }

                List<PromotedThemesResponse> promotedThemesResponses = settings.promotedThemes;

                if (promotedThemesResponses != null)
                {
                    for (int i = 0; i < promotedThemesResponses.size(); ++i)
                    {
                        // Rotates the start of the list: the shift is CROSS_PROMO_OFFSET_FOR_HUE
                        // times size/6, taken modulo size, so each theme still appears once. With
                        // 12 themes the shift is twice the offset; with fewer than 6, size/6 is 0
                        // and the order is unchanged.
                        PromotedThemesResponse res = promotedThemesResponses.get((i + MainActivity.CROSS_PROMO_OFFSET_FOR_HUE * (promotedThemesResponses.size() / 6)) % promotedThemesResponses.size());

                        getAdapter().addItem(new DisplayItem().setCrossPromo(
                                res.theme_name,
                                res.preview_image,
                                false,
                                res)
                        );
                    }
                }
            }
        });
    }

    public void onResume()
    {
        super.onResume();

        // Reloads the stored selection and forgets the holder, which may belong to a recycled or
        // destroyed view; the next bind of the matching row sets it again.
        mSelectedItemHash = Utils.getSharedPrefs(getContext()).getInt(SELECTED_ITEM_HASH_KEY, SELECTED_ITEM_DEFAULT_HASH);
        mSelectedItemHolder = null;
    }

    public void onPause()
    {
        super.onPause();
    }

    /**
     * Tags a hue click with its value and records the current time under key_color_set_time; apply
     * writes asynchronously, unlike the commit in setSelection.
     */
    protected void setAnalyticsAndMetaData(String hue)
    {
        Analytics.tagEvent(Analytics.Event.CLICK_HUE, new Analytics.ParamValue(Analytics.Param.NAME, hue));

        final long currentTime = System.currentTimeMillis();

        Utils.getSharedPrefs(getContext())
            .edit()
            .putLong(getContext().getString(R.string.key_color_set_time), currentTime)
            .apply();
    }

    @Override
    protected BaseDisplayItemsAdapter newAdapter()
    {
        return new HueDisplayItemsAdapter();
    }
}
