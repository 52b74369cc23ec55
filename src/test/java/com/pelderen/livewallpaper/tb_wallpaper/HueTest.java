/*
 * Robolectric tests of the hue page: how many tiles it lists and which one is checked, that
 * tapping a tile sends its index to Native.hue and is still checked after the activity is made
 * again, that applying a background lists that background's hues, and that the hue broadcast sends
 * its index. The results are read from the static fields of the Native stub.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import com.pelderen.livewallpaper.Native;
import com.pelderen.livewallpaper.tb_wallpaper.items.DisplayItem;
import com.pelderen.livewallpaper.tb_wallpaper.items.ItemHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HueTest extends AppTest {

    /**
     * Returns the index of the one tile whose check mark is VISIBLE, or -1 when none is. The
     * assertion inside fails the test as soon as a second checked tile turns up, so at most one
     * hue can be selected.
     */
    private static int checkedTile(CustomizeFragment page) {
        int found = -1;
        for (int i = 0; i < page.getAdapter().getItemCount(); i++) {
            if (((ItemHolder) tile(page, i)).checked.getVisibility() == View.VISIBLE) {
                assertEquals(-1, found);
                found = i;
            }
        }
        return found;
    }

    @Test
    public void configPresetIsSentAndRemembered() throws Exception {
        storeSettings(2);
        start();
        CustomizeHue page = page(CustomizeHue.class);
        // 5 + 1 + 2 = 8 tiles, with the popular tile at index 5 and a cross-promo tile at index 6,
        // as the next assertions show.
        assertEquals(5 + 1 + 2, page.getAdapter().getItemCount());
        assertEquals(R.drawable.hue3, page.getAdapter().getItem(3).getResId());
        assertEquals(DisplayItem.SubType.POPULAR, page.getAdapter().getItem(5).getSubType());
        assertEquals(DisplayItem.Type.CROSS_PROMO, page.getAdapter().getItem(6).getType());
        // Before any tap, index 1 is checked, which matches the default hue index that
        // WallpaperTest clamps.
        assertEquals(1, checkedTile(page));

        tap(page, 3);
        assertEquals(3, Native.hue);
        assertEquals(3, checkedTile(page));

        // The page is a new object after recreate, so tile 3 can only be checked again if the
        // choice was stored.
        recreate();
        assertEquals(3, checkedTile(page(CustomizeHue.class)));
    }

    @Test
    public void appliedBackgroundsHuesAreListedAndRegistered() throws Exception {
        storeSettings(0);
        start();
        tap(page(CustomizeWallpaper.class), 2);
        await(() -> Native.texture != null);
        // Cleared so that the assertions below prove the hue data was sent again once the page was
        // rebuilt, not left over from the tap.
        Native.hueChangerData = null;

        // Away from the hue page and back: the page is made again for the new background.
        pager().selectPage(DownloadLauncher.class);
        idle();
        CustomizeHue page = page(CustomizeHue.class);
        assertEquals(3, Native.hueChangerData.color_values.length);
        assertEquals(200f, Native.hueChangerData.color_values[2].h, 0f);
        // Three hue tiles plus one more, and tile 2 is the cached "Hue2" that the applied
        // background brought.
        assertEquals(3 + 1, page.getAdapter().getItemCount());
        assertEquals("Hue2", page.getAdapter().getItem(2).getName());
        assertEquals(DisplayItem.Type.CACHED, page.getAdapter().getItem(2).getType());
    }

    @Test
    public void hueBroadcastSendsTheIndex() {
        start();
        // idle() lets the receiver handle the broadcast before Native.hue is read.
        activity.sendBroadcast(new Intent("com.timmystudios.intent_set_hue").putExtra("hue", 2));
        idle();
        assertEquals(2, Native.hue);
    }
}
