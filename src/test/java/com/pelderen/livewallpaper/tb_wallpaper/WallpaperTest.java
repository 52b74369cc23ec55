/*
 * Robolectric tests of the background grid and its recorded picks. A store background is loaded,
 * sent to the Native stub with its hues, stored as current and kept checked after recreation. The
 * default hue is clamped to a background's hue count. Each kind of item gives its own selection
 * hash. EventsCache saves picks per group and replays them on the EventBus without saving them
 * twice. While offline the recorded picks are listed but not applied, and a connectivity broadcast
 * rebuilds the grid.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.pelderen.livewallpaper.Native;
import com.pelderen.livewallpaper.Utils;
import com.pelderen.livewallpaper.tb_wallpaper.events.ItemSelectedEvent;
import com.pelderen.livewallpaper.tb_wallpaper.events.cache.CachedEvent;
import com.pelderen.livewallpaper.tb_wallpaper.events.cache.EventsCache;
import com.pelderen.livewallpaper.tb_wallpaper.items.DisplayItem;
import com.pelderen.livewallpaper.tb_wallpaper.items.ItemHolder;
import com.pelderen.livewallpaper.tb_wallpaper.settings.Background;
import com.pelderen.livewallpaper.tb_wallpaper.settings.CustomSettings;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest extends AppTest {

    /**
     * Each name is followed by a comma, so the result ends with one, for example
     * "Default,Bg1,Bg0,Popular,Theme0,".
     */
    private static String names(CustomizeFragment page) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < page.getAdapter().getItemCount(); i++) {
            sb.append(page.getAdapter().getItem(i).getName()).append(',');
        }
        return sb.toString();
    }

    private static boolean checked(CustomizeFragment page, int position) {
        return ((ItemHolder) tile(page, position)).checked.getVisibility() == View.VISIBLE;
    }

    @Test
    public void storeBackgroundIsLoadedAppliedAndStaysChecked() throws Exception {
        CustomSettings cs = storeSettings(2);
        start();
        final CustomizeWallpaper page = page(CustomizeWallpaper.class);
        // With two store backgrounds the grid lists the default, Bg1, Bg0, the popular tile and
        // one theme, and the default starts checked.
        assertEquals("Default,Bg1,Bg0,Popular,Theme0,", names(page));
        assertEquals(true, checked(page, 0));

        // The loading view shows while a wallpaper loads and is GONE once the texture has arrived.
        activity.onWallpaperLoading(true);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.smiley_loading).getVisibility());
        tap(page, 2);
        // Loading is asynchronous, so the test waits until a texture reaches Native.
        await(() -> Native.texture != null);

        assertEquals(40, Native.texture.getWidth());
        assertEquals(3, Native.hueChangerData.color_values.length);
        // Index 1 fits within the three hues, so the default hue is kept unchanged.
        assertEquals(1, Native.hue);
        assertEquals(View.GONE, activity.findViewById(R.id.smiley_loading).getVisibility());
        // Tile 2 is Bg0, and it is stored as the first entry of the store's background list.
        assertEquals(cs.storeData.bgList.get(0).url, Utils.getCurrentBackgroundObject().url);
        assertEquals("com.example.launcher", Utils.getLauncherPackage());

        recreate();
        CustomizeWallpaper again = page(CustomizeWallpaper.class);
        // After recreate the check mark follows the stored background rather than the default.
        assertEquals(false, checked(again, 0));
        assertEquals(true, checked(again, 2));

        tap(again, 0);
        // Tapping the default sends a 72-wide texture and clears the current background object.
        assertEquals(72, Native.texture.getWidth());
        assertNull(Utils.getCurrentBackgroundObject());
        assertEquals(true, checked(again, 0));
    }

    @Test
    public void defaultHueIsClampedToTheBackgroundsHues() throws Exception {
        storeSettings(0);
        start();
        CustomizeWallpaper page = page(CustomizeWallpaper.class);
        // Bg1 has one hue: the default index 1 becomes 0.
        tile(page, 1).itemView.performClick();
        await(() -> Native.texture != null);
        assertEquals(1, Native.hueChangerData.color_values.length);
        assertEquals(0, Native.hue);
    }

    @Test
    public void selectionHashFollowsTheItemsKind() {
        // The inner adapter is made from a bare fragment, because getItemHash is tested apart from
        // any shown page.
        CustomizeWallpaper.WallpaperDisplayItemsAdapter adapter = new CustomizeWallpaper().new WallpaperDisplayItemsAdapter();
        // Embedded items hash to 0. Store and cached items hash to their URL's hashCode, so the
        // same URL matches in either form. Action and cross-promo items give -1.
        assertEquals(0, adapter.getItemHash(new DisplayItem().setEmbedded("d", DisplayItem.SubType.BACKGROUND, 1, false, null)));
        assertEquals("u".hashCode(), adapter.getItemHash(new DisplayItem().setStore("s", "u", false, null)));
        assertEquals("u".hashCode(), adapter.getItemHash(new DisplayItem().setCached("c", "u", false, null)));
        assertEquals(-1, adapter.getItemHash(new DisplayItem().setAction("p", DisplayItem.SubType.POPULAR, 1, false, null)));
        assertEquals(-1, adapter.getItemHash(new DisplayItem().setCrossPromo("t", "u", false, null)));
    }

    /**
     * Uses the URL both as the event's key and as the Background's url, and records the event with
     * true as the third constructor argument.
     */
    private static ItemSelectedEvent pick(String url, CachedEvent.Group group) {
        Background bg = new Background();
        bg.url = url;
        return new ItemSelectedEvent(url, bg, true, group);
    }

    public static class Recorder {
        final List<ItemSelectedEvent> events = new ArrayList<>();

        @Subscribe
        public void onEvent(ItemSelectedEvent e) {
            events.add(e);
        }
    }

    @Test
    public void replayPostsTheGroupsRecordedPicksWithoutRecordingThemAgain() throws Exception {
        File file = tmp.newFile();
        EventsCache cache = new EventsCache(file);
        cache.add(pick("file:/g1", CachedEvent.Group.PAGE_GALLERY));
        cache.add(pick("file:/m1", CachedEvent.Group.PAGE_SEE_MORE));
        cache.add(pick("file:/g2", CachedEvent.Group.PAGE_GALLERY));
        cache.save();
        // The saved text is kept so that the end of the test can show that replaying and adding
        // again left the file unchanged.
        String saved = new String(Files.readAllBytes(file.toPath()));

        Recorder recorder = new Recorder();
        EventBus.getDefault().register(recorder);
        try {
            EventsCache replay = new EventsCache(file);
            // Only the two PAGE_GALLERY picks are posted, g1 first and then g2.
            replay.loadAndPost(Background.class, CachedEvent.Group.PAGE_GALLERY);
            assertEquals(2, recorder.events.size());
            assertEquals("file:/g2", ((Background) recorder.events.get(1).data).url);
            // Recorded with true, but replay posts the event with autoApply false.
            assertEquals(false, recorder.events.get(0).autoApply);

            // LOAD_ALL posts all three recorded picks, so 2 + 3 = 5 events in all.
            replay.loadAndPost(Background.class, CachedEvent.Group.LOAD_ALL);
            assertEquals(5, recorder.events.size());
            // Adding all five replayed events back and saving gives the same bytes as the three
            // original picks did.
            for (ItemSelectedEvent e : recorder.events) {
                replay.add(e);
            }
            replay.save();
            assertEquals(saved, new String(Files.readAllBytes(file.toPath())));
        } finally {
            // Unregistered in finally, so the shared default bus does not keep the recorder when
            // an assertion fails.
            EventBus.getDefault().unregister(recorder);
        }
    }

    @Test
    public void offlineTheRecordedPicksAreListedOnceAndNotApplied() throws Exception {
        storeSettings(2);
        Context context = RuntimeEnvironment.getApplication();
        // Recorded under the cache file name that the wallpaper page reads.
        File file = new File(context.getCacheDir(), "CustomizeWallpaper.cache");
        EventsCache cache = new EventsCache(file);
        // Two images of different sizes, recorded in two different groups.
        cache.add(pick(image(30, 30, 0xFF0000FF), CachedEvent.Group.PAGE_GALLERY));
        cache.add(pick(image(31, 30, 0xFF0000FE), CachedEvent.Group.PAGE_SEE_MORE));
        cache.save();
        // The size is kept to show later that nothing is recorded again.
        long size = file.length();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is remembered so it can be restored, and a null active network makes
        // the app see itself as offline.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);

        start();
        CustomizeWallpaper page = page(CustomizeWallpaper.class);
        // Offline the grid has four items: a cached pick first, then an item with a URL.
        assertEquals(4, page.getAdapter().getItemCount());
        assertEquals(DisplayItem.Type.CACHED, page.getAdapter().getItem(0).getType());
        assertNotNull(page.getAdapter().getItem(1).getUrl());
        idle();
        // The recorded picks are listed but not applied, so no texture is sent and the file stays
        // the same size.
        assertNull(Native.texture);
        assertEquals(size, file.length());

        // Back online: the grid is made again with the store's and the recorded backgrounds.
        shadowOf(cm).setActiveNetworkInfo(online);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        // The rebuilt grid has 4 + 3 = 7 items, with "Default" moved to index 2, and still nothing
        // is applied or recorded.
        assertEquals(4 + 3, page.getAdapter().getItemCount());
        assertEquals("Default", page.getAdapter().getItem(2).getName());
        assertNull(Native.texture);
        assertEquals(size, file.length());
    }
}
