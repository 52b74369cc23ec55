/*
 * Robolectric tests of theme promotion. The popular tile on the hue page opens a StoreFragment
 * that lists every theme, theme tiles open the store's market link, and each grid shows its theme
 * tiles in its own rotated order.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.pelderen.livewallpaper.tb_wallpaper.store.StoreFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PopularTest extends AppTest {

    /**
     * Joins the names of the items from index from to the end with "Theme" removed, so Theme1,
     * Theme2 gives "12".
     */
    private static String themes(CustomizeFragment page, int from) {
        StringBuilder sb = new StringBuilder();
        for (int i = from; i < page.getAdapter().getItemCount(); i++) {
            sb.append(page.getAdapter().getItem(i).getName().replace("Theme", ""));
        }
        return sb.toString();
    }

    @Test
    public void popularListsEveryThemeAndThemesOpenTheStore() throws Exception {
        storeSettings(7);
        start();
        // Tile 5 of the hue page is the popular tile, as HueTest also checks.
        tap(page(CustomizeHue.class), 5);
        StoreFragment store = (StoreFragment) activity.getSupportFragmentManager().findFragmentByTag("StoreFragment");
        idle();
        // With seven themes the store lists Theme1 to Theme6 and then Theme0.
        assertEquals("1234560", themes(store, 0));

        tap(store, 0);
        // Store tile 0 is Theme1, so the market link asks for theme1.
        assertEquals("market://details?id=theme1", shadowOf(activity).getNextStartedActivity().getDataString());

        activity.onBackPressed();
        idle();
        CustomizeWallpaper wallpaper = page(CustomizeWallpaper.class);
        // The wallpaper grid's theme tiles start at index 4 as "0246", so tile 5 is Theme2.
        tap(wallpaper, 5);
        assertEquals("market://details?id=theme2", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void gridsRotateTheirPromotedTilesBySize() throws Exception {
        storeSettings(7);
        start();
        // Background tiles: offset 0, themes without a background are left out.
        assertEquals("0246", themes(page(CustomizeWallpaper.class), 4));
        // Hue tiles: 7 / 6 turns of CROSS_PROMO_OFFSET_FOR_HUE.
        assertEquals("5601234", themes(page(CustomizeHue.class), 6));
    }
}
