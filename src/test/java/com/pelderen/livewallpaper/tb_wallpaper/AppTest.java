/*
 * Base of the Robolectric tests. A test first writes its settings with settings or storeSettings,
 * which put the file's path in a system property, then calls start to build MainActivity through
 * its full start-up. page swipes the pager to a fragment, tile and tap reach a grid tile, and idle
 * or await drain the main looper. Static renderer state in Native is reset before each test, and
 * the activity and the property are torn down after it, because static fields and system
 * properties outlive a single test in the same JVM.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.google.gson.Gson;
import com.timmystudios.tmelib.TmeAppCompatActivity;
import com.pelderen.livewallpaper.Native;
import com.pelderen.livewallpaper.tb_wallpaper.base.BasePagerFragment;
import com.pelderen.livewallpaper.tb_wallpaper.settings.Background;
import com.pelderen.livewallpaper.tb_wallpaper.settings.CustomSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * Starts MainActivity as the launcher does, with a settings file of the test's own.
 */
public abstract class AppTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void resetRenderer() {
        Native.hueChangerData = null;
        Native.hue = -1;
        Native.texture = null;
        Native.water = Native.autodrop = Native.touch = Native.hpotter = false;
    }

    @After
    public void finish() {
        if (controller != null) {
            // Runs the rest of the lifecycle so the activity does not linger into the next test;
            // the property is cleared so a later test without settings does not read this file.
            controller.pause().stop().destroy();
        }
        System.clearProperty(TmeAppCompatActivity.SETTINGS_FILE_PROPERTY);
    }

    protected MainActivity start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Runs posted work, such as fragment transactions, before the test looks at the screen.
        idle();
        return activity;
    }

    protected void recreate() {
        // The controller holds a new activity instance afterwards, so the field is read again.
        controller.recreate();
        activity = controller.get();
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles until the condition holds, for work done on other threads (Picasso). */
    protected static void await(Callable<Boolean> condition) throws Exception {
        // Tries at most 200 times with 20 ms sleeps, about 4 seconds, then returns quietly; the
        // caller's own assertion reports the failure.
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(20);
            idle();
        }
    }

    protected void settings(CustomSettings settings) throws Exception {
        File file = tmp.newFile();
        // TemporaryFolder deletes the file after the test.
        Files.write(file.toPath(), new Gson().toJson(settings).getBytes(StandardCharsets.UTF_8));
        System.setProperty(TmeAppCompatActivity.SETTINGS_FILE_PROPERTY, file.getPath());
    }

    /** Settings with store backgrounds of 3, 1 and 0 hues, promoted themes and a launcher. */
    protected CustomSettings storeSettings(int themes) throws Exception {
        CustomSettings cs = new CustomSettings();
        cs.launcherName = "Launcher X";
        cs.launcherUrl = "market://details?id=com.example.launcher";
        cs.launcherPackage = "com.example.launcher";
        cs.promoteLauncher = true;
        cs.storeData = new CustomSettings.StoreData();
        cs.storeData.bgList = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            Background bg = new Background();
            bg.name = "Bg" + i;
            // Sizes of 40x60, 41x60 and 42x60 and colours differing by i keep the three pictures
            // apart.
            bg.url = image(40 + i, 60, 0xFF102030 + i);
            bg.preview = bg.url;
            // Hue count by background index: Bg0 gets 3, Bg1 gets 1 and Bg2 none; hue j has h =
            // 100*j, so 0, 100 and 200.
            for (int j = 0; j < new int[]{3, 1, 0}[i]; j++) {
                Background.Hue hue = new Background.Hue();
                hue.name = "Hue" + j;
                hue.preview = image(8, 8 + j, 0xFF00FF00 + j);
                hue.h = 100 * j;
                bg.hueList.add(hue);
            }
            cs.storeData.bgList.add(bg);
        }
        cs.promotedThemes = new ArrayList<>();
        for (int i = 0; i < themes; i++) {
            PromotedThemesResponse t = new PromotedThemesResponse();
            t.theme_name = "Theme" + i;
            t.preview_image = image(10, 10 + i, 0xFFFF0000 + i);
            // Even-numbered themes reuse their preview as background; odd ones have none.
            t.background = i % 2 == 0 ? t.preview_image : null;
            t.store_url = "market://details?id=theme" + i;
            cs.promotedThemes.add(t);
        }
        settings(cs);
        return cs;
    }

    /** A solid picture in a file, as a file: url. */
    protected String image(int width, int height, int color) throws Exception {
        File file = File.createTempFile("image", ".png", tmp.getRoot());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.toURI().toString();
    }

    protected BasePagerFragment pager() {
        return (BasePagerFragment) activity.getSupportFragmentManager().findFragmentByTag("PagerFragment");
    }

    /** Swipes to the page and gives it. */
    protected <T extends Fragment> T page(Class<T> page) {
        // idle lets the pager attach the chosen page before its child fragments are searched.
        pager().selectPage(page);
        idle();
        for (Fragment f : pager().getChildFragmentManager().getFragments()) {
            if (page.isInstance(f)) {
                return page.cast(f);
            }
        }
        throw new AssertionError(page + " not shown");
    }

    protected static RecyclerView.ViewHolder tile(CustomizeFragment page, int position) {
        RecyclerView items = page.mItems;
        // Without a layout pass the RecyclerView binds no tiles; laying it out in a 1080 by 4000
        // box binds those that fit, and a position outside it gives null.
        items.measure(0, 0);
        items.layout(0, 0, 1080, 4000);
        return items.findViewHolderForAdapterPosition(position);
    }

    protected static void tap(CustomizeFragment page, int position) {
        tile(page, position).itemView.performClick();
        idle();
    }
}
