/*
 * Lists the wallpaper's touch effects as toggle tiles, plus a popular entry, and keeps the native
 * renderer in step with their saved on/off state. Tapping an effect flips its check mark and
 * passes the new state to LWPUtils.setInteraction. From onCreate to onDestroy the fragment listens
 * to all shared preference changes and resends every effect setting to native on each change.
 * onResume also sets the preview fragment's next action to apply the live wallpaper or advance the
 * pager, and onPause clears it.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelderen.livewallpaper.LWPUtils;
import com.pelderen.livewallpaper.Utils;
import com.pelderen.livewallpaper.analytics.Analytics;
import com.pelderen.livewallpaper.tb_wallpaper.base.BasePagerFragment;
import com.pelderen.livewallpaper.tb_wallpaper.items.BaseDisplayItemsAdapter;
import com.pelderen.livewallpaper.tb_wallpaper.items.DisplayItem;
import com.pelderen.livewallpaper.tb_wallpaper.items.ItemHolder;

import java.util.List;

public class CustomizeInteraction extends CustomizeFragment
            implements
                SharedPreferences.OnSharedPreferenceChangeListener
{
    public interface Listener
    {
        void onShowCrossPromo(CustomizeInteraction customizeInteraction);
    }

    /**
     * Each constant supplies the subtype, label, preview drawable and listed flag used to build
     * one tile; all four are listed.
     */
    public enum Effect
    {
        WATER(DisplayItem.SubType.WATER, "Water", R.drawable.preview_static_water, true),
        RAIN(DisplayItem.SubType.RAIN, "Rain", R.drawable.preview_static_rain, true),
        STARS(DisplayItem.SubType.STARS, "Stars", R.drawable.preview_static_stars, true),
        HPOTTER(DisplayItem.SubType.HPOTTER, "Lighting", R.drawable.preview_static_hpotter, true);

        protected DisplayItem.SubType mSubType;
        protected String mName;
        protected int mResId;
        protected boolean mListed;

        Effect(DisplayItem.SubType subType, String name, int resId, boolean listed)
        {
            mSubType = subType;
            mName = name;
            mResId = resId;
            mListed = listed;
        }

        public String getName()
        {
            return mName;
        }

        public DisplayItem.SubType getSubType()
        {
            return mSubType;
        }

        public int getResId()
        {
            return mResId;
        }

        public boolean isListed()
        {
            return mListed;
        }

        /**
         * Returns the idx-th listed effect in declaration order, or null when idx is negative or
         * past the last one. cnt++ compares before incrementing, so idx 0 gives the first listed
         * effect; with all four listed, idx 2 gives STARS.
         */
        public static Effect getListed(int idx)
        {
            int cnt = 0;

            for (Effect e : values())
            {
                if (!e.isListed())
                    continue;

                if (cnt++ == idx)
                    return e;
            }

            return null;
        }
    }

    protected Listener mListener;
    /**
     * Set when this fragment starts the apply-wallpaper flow, so the next onResume can tell a
     * return from that flow.
     */
    protected boolean mApplyLWPRequested;

    public class EffectDisplayItemsAdapter extends BaseDisplayItemsAdapter
    {
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads)
        {
            super.onBindViewHolder(holder, position, payloads);

            Context context = getContext();
            SharedPreferences pref = Utils.getSharedPrefs(context);
            final ItemHolder h = (ItemHolder)holder;
            final DisplayItem item = getItem(position);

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
                                        mListener.onShowCrossPromo(CustomizeInteraction.this);
                                }
                                break;

                                default:
                                {
                                    final Effect effect = (Effect)item.getData();
                                    // The new state is the opposite of what the check mark shows
                                    // now, so the tile's visibility decides the toggle on each
                                    // tap.
                                    final boolean checked = h.checked.getVisibility() != View.VISIBLE;
                                    // Passes the effect and its new state on; the returned name is
                                    // what gets logged.
                                    final String interactionName = LWPUtils.setInteraction(effect, checked, getContext());

                                    h.checked.setVisibility(checked ? View.VISIBLE : View.INVISIBLE);
                                    Analytics.tagEvent(Analytics.Event.CLICK_INTERACTION,
                                            new Analytics.ParamValue(Analytics.Param.NAME, interactionName));
                                }
                                break;
                            }

                            return;
                        }
                    }
                }
            });

            // Effect tiles take their check mark from preferences on every bind, with one Utils
            // check per subtype; non-action rows always hide it.
            if (DisplayItem.Type.ACTION == item.getType())
            {
                switch (item.getSubType())
                {
                    case WATER:
                    {
                        final boolean enabled = Utils.isWaterEnabled(pref, context);
                        h.checked.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
                    }
                    break;

                    case RAIN:
                    {
                        final boolean enabled = Utils.isAutodropEnabled(pref, context);
                        h.checked.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
                    }
                    break;

                    case STARS:
                    {
                        final boolean enabled = Utils.isTouchEnabled(pref, context);
                        h.checked.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
                    }
                    break;

                    case HPOTTER:
                    {
                        final boolean enabled = Utils.isHPotterEnabled(pref, context);
                        h.checked.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
                    }
                    break;

                }
            }
            else
            {
                h.checked.setVisibility(View.INVISIBLE);
            }
        }
    }

    public CustomizeInteraction()
    {}

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Registered for the fragment's whole lifetime, not just while it is visible, and removed
        // in onDestroy.
        Utils.getSharedPrefs(getContext())
                .registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        Utils.getSharedPrefs(getContext())
                .unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        // Only listed effects become tiles, each carrying its Effect as data for the click
        // handler; the popular entry follows them.
        for (Effect e : Effect.values())
        {
            if (!e.isListed())
                continue;

            getAdapter().addItem(new DisplayItem().setAction(e.getName(), e.getSubType(), e.getResId(), false, e));
        }

        getAdapter().addItem(new DisplayItem().setAction(
                getString(R.string.popular_name),
                DisplayItem.SubType.POPULAR,
                R.mipmap.popular, false, null)
        );

        return v;
    }

    @Override
    public void onResume()
    {
        // The next action is set only when the launcher package is installed and the preview
        // fragment is found.
        final boolean launcherInstalled = LWPUtils.isPackageInstalled(getContext(), Utils.getLauncherPackage());
        BasePreviewFragment fragPreview = (BasePreviewFragment)getFragmentManager().findFragmentByTag("FRAGMENT_TAG_PREVIEW");
        BasePagerFragment fragPager = (BasePagerFragment)getActivity().getSupportFragmentManager().findFragmentByTag("PagerFragment");

        if (launcherInstalled && fragPreview != null)
        {
            // The action applies the live wallpaper and flags the request if it is not yet
            // applied; if it already is, the action advances the pager.
            fragPreview.setNextAction(new NavigablePageFragment.Action() {
                @Override
                public void execute()
                {
                    if (!LWPUtils.isLWPApplied(getContext(), getContext().getPackageName()))
                    {
                        LWPUtils.applyLWP(getActivity());
                        mApplyLWPRequested = true;
                    }
                    else if (fragPager != null)
                    {
                        fragPager.selectNextPage();
                    }
                }
            });
        }

        // On return from the apply flow, the pager moves on only if the wallpaper is now applied.
        // The flag is cleared on every resume, so a cancelled apply does not advance the pager
        // later.
        if (mApplyLWPRequested &&
                LWPUtils.isLWPApplied(getContext(), getContext().getPackageName()) &&
                fragPager != null)
        {
            fragPager.selectNextPage();
        }

        mApplyLWPRequested = false;

        super.onResume();
    }

    @Override
    public void onPause()
    {
        super.onPause();

        BasePreviewFragment fragPreview = (BasePreviewFragment)getFragmentManager().findFragmentByTag("FRAGMENT_TAG_PREVIEW");

        if (fragPreview != null)
        {
            // Clears the action so the preview fragment does not call into this fragment while it
            // is paused.
            fragPreview.setNextAction(null);
        }
    }

    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        if (getActivity() instanceof Listener)
            mListener = (Listener)getActivity();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
    {
        // Every change, whatever its key, resends all effect settings to native, including the
        // autodrop count.
        Context context = getContext();

        //update off/on settings
        Utils.sendToggleWaterToNative(sharedPreferences, context);
        Utils.sendToggleAutodropToNative(sharedPreferences, context);
        Utils.sendAutodropNrToNative(sharedPreferences, context);
        Utils.sendTouchToggleToNative(sharedPreferences, context);
        Utils.sendHPotterToNative(sharedPreferences, context);
    }

    @Override
    protected BaseDisplayItemsAdapter newAdapter()
    {
        return new EffectDisplayItemsAdapter();
    }
}
