/*
 * Fills the CustomizeFragment grid from one of two sources, chosen by whether arguments were set.
 * With none it lists the device's pictures; with an offset and a source it lists the promoted
 * themes from the custom settings. Its adapter adds the tap: a theme goes to
 * BaseMainActivity.goToPromotedItem, and a picture is handed to the host activity's Listener to be
 * cropped.
 */
package com.pelderen.livewallpaper.tb_wallpaper.store;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.timmystudios.tmelib.TmeCustomSettings;
import com.timmystudios.tmelib.TmeResultCallback;
import com.pelderen.livewallpaper.Utils;
import com.pelderen.livewallpaper.tb_wallpaper.CustomizeFragment;
import com.pelderen.livewallpaper.tb_wallpaper.PromotedThemesResponse;
import com.pelderen.livewallpaper.tb_wallpaper.base.BaseMainActivity;
import com.pelderen.livewallpaper.tb_wallpaper.items.BaseDisplayItemsAdapter;
import com.pelderen.livewallpaper.tb_wallpaper.items.DisplayItem;
import com.pelderen.livewallpaper.tb_wallpaper.settings.CustomSettings;

import java.io.File;
import java.util.List;

/**
 * A list opened over the pager: either every promoted theme (cross promotion) or the pictures of
 * the device's gallery.
 */
public class StoreFragment extends CustomizeFragment {

    /**
     * Implemented by the host activity; onShowCropImage receives the picture's file path as stored
     * in the item's data.
     */
    public interface Listener {
        void onShowCropImage(String imagePath);
    }

    protected static final String ARG_OFFSET = "offset";
    protected static final String ARG_SOURCE = "source";

    public static StoreFragment newCrossPromoInstance(int offset, String source) {
        Bundle args = new Bundle();
        args.putInt(ARG_OFFSET, offset);
        args.putString(ARG_SOURCE, source);
        StoreFragment fragment = new StoreFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Sets no arguments, which is what makes onActivityCreated take the gallery path.
     */
    public static StoreFragment newGalleryInstance() {
        return new StoreFragment();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getArguments() == null) {
            addGalleryImages();
            return;
        }
        ((BaseMainActivity) getActivity()).getCustomSettings(new TmeResultCallback<TmeCustomSettings>() {
            @Override
            public void onResult(TmeCustomSettings customSettings) {
                // The settings arrive through a callback; if the fragment has no context by then,
                // or the settings or themes are missing, no items are added.
                CustomSettings cs = Utils.castOrNull(customSettings, CustomSettings.class);
                if (cs != null && cs.promotedThemes != null && getContext() != null) {
                    for (PromotedThemesResponse theme : rotate(cs.promotedThemes, getArguments().getInt(ARG_OFFSET))) {
                        getAdapter().addItem(new DisplayItem().setCrossPromo(theme.theme_name, theme.preview_image, false, theme));
                    }
                }
            }
        });
    }

    /**
     * Every theme once, starting at the offset and wrapping round.
     */
    static PromotedThemesResponse[] rotate(List<PromotedThemesResponse> themes, int offset) {
        // Example: three themes A, B, C with offset 1 give B, C, A; offset 4 gives the same, since
        // 4 % 3 = 1. An empty list gives an empty array.
        PromotedThemesResponse[] rotated = new PromotedThemesResponse[themes.size()];
        for (int i = 0; i < rotated.length; i++) {
            rotated[i] = themes.get((i + offset) % rotated.length);
        }
        return rotated;
    }

    protected void addGalleryImages() {
        // Asks the media store for each picture's file path, newest first; a null cursor means
        // there is nothing to list.
        Cursor cursor = getContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                File file = new File(cursor.getString(0));
                // The item's data is the path string that the tap later casts back and passes to
                // the Listener.
                getAdapter().addItem(new DisplayItem().setCached(file.getName(), Uri.fromFile(file).toString(), false, file.getPath()));
            }
        } finally {
            cursor.close();
        }
    }

    @Override
    protected BaseDisplayItemsAdapter newAdapter() {
        return new BaseDisplayItemsAdapter() {
            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position, List<Object> payloads) {
                super.onBindViewHolder(holder, position, payloads);
                final DisplayItem item = getItem(position);
                // Set on every bind, so a recycled tile always gets the click for the item it now
                // shows; item and position are captured at bind time.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (item.getType() == DisplayItem.Type.CROSS_PROMO) {
                            ((BaseMainActivity) getActivity()).goToPromotedItem((PromotedThemesResponse) item.getData(),
                                    getArguments().getString(ARG_SOURCE), position);
                        } else {
                            // Does nothing when the activity does not implement Listener.
                            Listener listener = Utils.castOrNull(getActivity(), Listener.class);
                            if (listener != null) {
                                listener.onShowCropImage((String) item.getData());
                            }
                        }
                    }
                });
            }
        };
    }
}
