/*
 * Declares only the Listener callbacks: a change in loading state, and a request to show a cross
 * promo that passes the page.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

/**
 * The listener of a customize page that this app's pager does not show.
 */
public class CustomizeAutoParticle {

    public interface Listener {
        void onAutoParticleLoading(boolean isLoading);

        void onShowCrossPromo(CustomizeAutoParticle fragment);
    }
}
