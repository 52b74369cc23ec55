/*
 * Walks the launcher page end to end. With the store settings, its texts name the promoted
 * launcher and next stays disabled; download opens the store link from launcherUrl; once the
 * launcher is installed, next is enabled. Pressing next then opens the live wallpaper chooser and
 * moves the pager to CustomizeInteraction at index 3.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownloadLauncherTest extends AppTest {

    @Test
    public void downloadThenApplyOnceInstalled() throws Exception {
        // Zero promoted themes; the launcher fields of storeSettings are what this test reads.
        storeSettings(0);
        start();
        View page = page(DownloadLauncher.class).getView();
        assertEquals("Download Launcher X", ((TextView) page.findViewById(R.id.download_text)).getText().toString());
        assertEquals("Apply TB Wallpaper", ((TextView) page.findViewById(R.id.apply_text)).getText().toString());
        assertFalse(page.findViewById(R.id.next_btn).isEnabled());

        page.findViewById(R.id.btn_download).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.example.launcher", store.getDataString());

        InteractionTest.installLauncher();
        // The test counts on a pause and resume for the page to notice the install.
        controller.pause().resume();
        idle();
        assertEquals(View.VISIBLE, page.findViewById(R.id.btn_download_check).getVisibility());
        assertTrue(page.findViewById(R.id.next_btn).isEnabled());

        page.findViewById(R.id.next_btn).performClick();
        idle();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(page(CustomizeInteraction.class).isResumed());
        assertEquals(3, ((ViewPager) pager().getView().findViewById(R.id.pager)).getCurrentItem());
    }
}
