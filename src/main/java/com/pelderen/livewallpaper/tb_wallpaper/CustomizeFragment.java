/*
 * Inflates a grid layout and gets the subclass's adapter through newAdapter. It then lays the
 * items out vertically in a CustomGridLayoutManager with getItemsNumColumns columns. The adapter
 * and layout manager are built again on every onCreateView, so all three fields are null until the
 * view exists.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelderen.livewallpaper.tb_wallpaper.items.BaseDisplayItemsAdapter;

/**
 * A page that shows its items in a grid.
 */
public abstract class CustomizeFragment extends NavigablePageFragment {

    protected RecyclerView mItems;
    protected BaseDisplayItemsAdapter mDisplayItemsAdapter;
    protected GridLayoutManager gridLayoutManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_grid, container, false);

        mItems = rootView.findViewById(R.id.items);
        mDisplayItemsAdapter = newAdapter();
        mItems.setAdapter(mDisplayItemsAdapter);

        gridLayoutManager = new CustomGridLayoutManager(getContext(), getItemsNumColumns(), GridLayoutManager.VERTICAL, false);
        mItems.setLayoutManager(gridLayoutManager);

        return rootView;
    }

    /**
     * Read only when the view is created, so a different value later does not resize an existing
     * grid.
     */
    protected int getItemsNumColumns() {
        return 3;
    }

    public BaseDisplayItemsAdapter getAdapter() {
        return mDisplayItemsAdapter;
    }

    protected abstract BaseDisplayItemsAdapter newAdapter();
}
