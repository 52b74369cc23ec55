/*
 * Looks up a tile's child views once, when the tile is inflated, and keeps them in final fields so
 * binding need not search again; it also prepares a press animation for the whole tile.
 */
package com.pelderen.livewallpaper.tb_wallpaper.items;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelderen.livewallpaper.tb_wallpaper.R;

public class ItemHolder extends RecyclerView.ViewHolder {

    public final View view;
    public final ImageView image;
    public final TextView name;
    public final View checked;
    public final View adIcon;
    public final Animator viewClickAnimation;

    public ItemHolder(View view) {
        super(view);
        this.view = view;
        image = view.findViewById(R.id.image);
        name = view.findViewById(R.id.name);
        checked = view.findViewById(R.id.checked);
        adIcon = view.findViewById(R.id.ad_icon);
        // Scales the tile to 90% and back on both axes over 200 ms; it is built here but not
        // started.
        viewClickAnimation = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 0.9f, 1f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 0.9f, 1f)).setDuration(200);
    }

    public void showAdIcon(boolean show) {
        // GONE also frees the icon's space in the layout.
        adIcon.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
