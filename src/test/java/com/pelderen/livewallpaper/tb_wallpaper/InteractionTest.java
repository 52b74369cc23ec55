/*
 * Robolectric tests of the effects page and the preview's next button. Four effect tiles start
 * checked; a tap flips one, stores it in the shared preferences and sends it to the Native stub,
 * and the choice survives recreation. The effect broadcast sets every effect from a letter string.
 * The next button opens the system live wallpaper chooser only until this app's wallpaper is
 * applied. The static helpers change Robolectric's shadow package and wallpaper managers.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.view.View;

import com.pelderen.livewallpaper.LWPService;
import com.pelderen.livewallpaper.Native;
import com.pelderen.livewallpaper.Utils;
import com.pelderen.livewallpaper.tb_wallpaper.items.ItemHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InteractionTest extends AppTest {

    /**
     * Registers a package named "com.example.launcher" with the shadow package manager, so the app
     * finds an installed launcher.
     */
    static void installLauncher() {
        PackageInfo launcher = new PackageInfo();
        launcher.packageName = "com.example.launcher";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(launcher);
    }

    /**
     * The permission is granted first because setWallpaperComponent requires it. The call then
     * makes LWPService the current live wallpaper, so the app sees its own wallpaper as applied.
     */
    static void applyWallpaper() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.SET_WALLPAPER_COMPONENT);
        WallpaperManager.getInstance(RuntimeEnvironment.getApplication())
                .setWallpaperComponent(new ComponentName(RuntimeEnvironment.getApplication(), LWPService.class));
    }

    @Test
    public void tappingAnEffectFlipsStoresAndSendsIt() {
        start();
        CustomizeInteraction page = page(CustomizeInteraction.class);
        // Four effect tiles and one more item, and each of the four starts with its check mark
        // visible.
        assertEquals(4 + 1, page.getAdapter().getItemCount());
        for (int i = 0; i < 4; i++) {
            assertEquals(View.VISIBLE, ((ItemHolder) tile(page, i)).checked.getVisibility());
        }

        // Tile 1 is the autodrop effect: after the tap only autodrop is off in the preferences and
        // in Native, and water, touch and hpotter stay on.
        tap(page, 1);
        SharedPreferences prefs = Utils.getSharedPrefs(activity);
        assertEquals(View.INVISIBLE, ((ItemHolder) tile(page, 1)).checked.getVisibility());
        assertFalse(Utils.isAutodropEnabled(prefs, activity));
        assertFalse(Native.autodrop);
        assertTrue(Native.water);
        assertTrue(Native.touch);
        assertTrue(Native.hpotter);

        // The new page reads the unchecked state back from the stored preferences.
        recreate();
        assertEquals(View.INVISIBLE, ((ItemHolder) tile(page(CustomizeInteraction.class), 1)).checked.getVisibility());
    }

    @Test
    public void effectBroadcastSetsEveryListedEffect() {
        start();
        // Opens the effects page so that its receiver is present for the first broadcast.
        page(CustomizeInteraction.class);
        // The asserts below show what "wl" does: water and hpotter are turned on, and autodrop and
        // touch are turned off, both in the preferences and in Native.
        activity.sendBroadcast(new Intent("com.timmystudios.intent_set_effect").putExtra("effect", "wl"));
        idle();
        SharedPreferences prefs = Utils.getSharedPrefs(activity);
        assertTrue(Utils.isWaterEnabled(prefs, activity));
        assertFalse(Utils.isAutodropEnabled(prefs, activity));
        assertFalse(Utils.isTouchEnabled(prefs, activity));
        assertTrue(Utils.isHPotterEnabled(prefs, activity));
        assertTrue(Native.water);
        assertFalse(Native.autodrop);
        assertFalse(Native.touch);
        assertTrue(Native.hpotter);

        // Without the effects page, only the broadcast sends water.
        page(DownloadLauncher.class);
        activity.sendBroadcast(new Intent("com.timmystudios.intent_set_effect").putExtra("effect", "w"));
        idle();
        assertTrue(Native.water);
    }

    @Test
    public void previewNextAppliesTheWallpaperOnce() throws Exception {
        storeSettings(0);
        installLauncher();
        start();
        page(CustomizeWallpaper.class);
        CustomizeInteraction page = page(CustomizeInteraction.class);
        // Pause and resume run the lifecycle again, and idle() lets posted work finish before the
        // preview's button is read.
        controller.pause().resume();
        idle();

        // The preview fragment sits in the pager's child fragment manager under this tag. Its next
        // button shows while the wallpaper is not applied.
        View next = pager().getChildFragmentManager().findFragmentByTag("FRAGMENT_TAG_PREVIEW").getView().findViewById(R.id.next_btn);
        assertEquals(View.VISIBLE, next.getVisibility());
        next.performClick();
        // The click starts ACTION_CHANGE_LIVE_WALLPAPER with LWPService as the component extra.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, chooser.getAction());
        assertEquals(new ComponentName(activity, LWPService.class),
                chooser.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));

        // With the wallpaper applied and the activity resumed again, the click starts no activity
        // and the effects page stays resumed.
        applyWallpaper();
        controller.pause().resume();
        idle();
        next.performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(page.isResumed());
    }
}
