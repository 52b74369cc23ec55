/*
 * Keeps an ordered list of DisplayItems and binds each to a tile from item_display. Each tile
 * shows the item's name and an image, loaded from its url through Picasso or, when there is no
 * url, from its resource id. List changes go through the add and remove methods, which report the
 * touched positions so the RecyclerView stays in step with the list.
 */
package com.pelderen.livewallpaper.tb_wallpaper.items;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.picasso.Picasso;
import com.pelderen.livewallpaper.tb_wallpaper.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Shows DisplayItems with their name and image. Subclasses add what a tap does.
 */
public class BaseDisplayItemsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Position in this list is the adapter position; subclasses read it directly, so changing it
     * without a notify call leaves the shown tiles stale.
     */
    protected final List<DisplayItem> mItems = new ArrayList<>();

    public void addItem(DisplayItem item) {
        mItems.add(item);
        notifyItemInserted(mItems.size() - 1);
    }

    /**
     * index may run from 0 to size inclusive; later items move one position on, and only the new
     * position is reported.
     */
    public void addItem(int index, DisplayItem item) {
        mItems.add(index, item);
        notifyItemInserted(index);
    }

    public void removeItem(int index) {
        mItems.remove(index);
        notifyItemRemoved(index);
    }

    public void removeAllItems() {
        mItems.clear();
        notifyDataSetChanged();
    }

    public DisplayItem getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_display, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Routes the plain bind into the payload version with no payloads, so subclasses need
        // override only that one.
        onBindViewHolder(holder, position, Collections.emptyList());
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        final ItemHolder h = (ItemHolder) holder;
        DisplayItem item = getItem(position);

        h.name.setText(item.getName());
        Picasso picasso = Picasso.with(h.view.getContext());
        // A recycled tile may still have a load running for its previous item; cancelling it keeps
        // that late image from replacing this one.
        picasso.cancelRequest(h.image);
        if (item.getUrl() != null) {
            picasso.load(item.getUrl()).into(h.image);
        } else {
            h.image.setImageResource(item.getResId());
        }

        // A freshly added item that asks for it is tapped once, after the subclass set its click.
        if (item.takeAutoApply()) {
            h.view.post(new Runnable() {
                @Override
                public void run() {
                    h.view.performClick();
                }
            });
        }
    }
}
