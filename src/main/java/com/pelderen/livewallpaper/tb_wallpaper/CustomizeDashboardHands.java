/*
 * Declares only the Listener callbacks: a change in loading state, and a request to show a cross
 * promo that passes the page.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

/**
 * The listener of a customize page that this app's pager does not show.
 */
public class CustomizeDashboardHands {

    public interface Listener {
        void onDashboardHandsLoading(boolean isLoading);

        void onShowCrossPromo(CustomizeDashboardHands fragment);
    }
}
