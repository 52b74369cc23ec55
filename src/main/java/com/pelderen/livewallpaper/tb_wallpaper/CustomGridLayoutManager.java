/*
 * Passes its span count, orientation and reverse flag straight to GridLayoutManager and reports
 * predictive item animations as unsupported, so RecyclerView runs only simple item animations.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * A grid without predictive item animations, since the pages clear and refill their items at once.
 */
public class CustomGridLayoutManager extends GridLayoutManager {

    public CustomGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }
}
