/*
 * Keeps the app's preference keys and defaults in one place, saves and restores the current
 * background, and pushes each setting into the Native renderer. init stores the application
 * context. The getters without a context parameter and CachedImages rely on it, so init must run
 * before them. The send*ToNative methods are the path from stored values to the renderer, and
 * LWPService calls each of them when it creates an engine.
 */
package com.pelderen.livewallpaper;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.google.gson.Gson;
import com.pelderen.livewallpaper.tb_wallpaper.R;
import com.pelderen.livewallpaper.tb_wallpaper.settings.Background;
import com.pelderen.livewallpapers.structs.Texture;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Shared preferences, the current background and what is sent from them to the renderer.
 */
public class Utils {

    /**
     * Passed to requestPermissions, so the activity can match the permission result it receives.
     */
    public static final int REQUEST_CODE_EXTERNAL_STORAGE = 3;
    /** The saved background's texture, read by the wallpaper service. */
    public static final String BACKGROUND_TEXTURE_FILE = "background.png";

    /**
     * LWPUtils.setInteraction also writes the keys from KEY_WATER to KEY_HPOTTER, so renaming one
     * loses the values already stored under it.
     */
    static final String KEY_HUE = "hue";
    static final String KEY_WATER = "water_enabled";
    static final String KEY_AUTODROP = "autodrop_enabled";
    static final String KEY_AUTODROP_NR = "autodrop_nr";
    static final String KEY_TOUCH = "touch_enabled";
    static final String KEY_HPOTTER = "hpotter_enabled";
    private static final String KEY_BACKGROUND = "current_background";
    private static final String KEY_LAUNCHER_PACKAGE = "launcher_package";
    /**
     * The autodrop count sent when none has been stored.
     */
    private static final int DEFAULT_AUTODROP_NR = 3;
    /**
     * Both permissions are checked and requested together.
     */
    private static final String[] STORAGE_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Set only by init and read by the methods that take no context.
     */
    static Context sAppContext;

    /**
     * Remembers the application context for the getters that take none.
     */
    public static void init(Context context) {
        // The application context lives as long as the process, so holding it statically keeps no
        // activity alive.
        sAppContext = context.getApplicationContext();
    }

    public static SharedPreferences getSharedPrefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static <T> T castOrNull(Object o, Class<T> cls) {
        // Also returns null for null input, because isInstance(null) is false.
        return cls.isInstance(o) ? cls.cast(o) : null;
    }

    public static boolean isOffline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and having no active network both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info == null || !info.isConnected();
    }

    public static void setLauncherPackage(String launcherPackage) {
        getSharedPrefs(sAppContext).edit().putString(KEY_LAUNCHER_PACKAGE, launcherPackage).apply();
    }

    public static String getLauncherPackage() {
        return getSharedPrefs(sAppContext).getString(KEY_LAUNCHER_PACKAGE, null);
    }

    /**
     * Saves the background (null for the embedded one) and its texture as the current ones.
     */
    public static void saveBackground(Context context, Background background, Texture texture) {
        // A null background stores null, which removes the key, so getCurrentBackgroundObject then
        // returns null for the embedded background.
        getSharedPrefs(context).edit()
                .putString(KEY_BACKGROUND, background == null ? null : new Gson().toJson(background))
                .apply();
        // A null texture leaves any earlier background.png in place.
        if (texture != null) {
            try (OutputStream out = new FileOutputStream(new File(context.getFilesDir(), BACKGROUND_TEXTURE_FILE))) {
                // PNG is lossless, so the quality argument of 100 has no effect.
                texture.bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (IOException e) {
                // A failed write is only logged; the preference change above is already applied.
                Log.w("Utils", "Background texture not saved", e);
            }
        }
    }

    public static Background getCurrentBackgroundObject() {
        String json = getSharedPrefs(sAppContext).getString(KEY_BACKGROUND, null);
        // The inverse of saveBackground: with no stored JSON the result is null.
        return json == null ? null : new Gson().fromJson(json, Background.class);
    }

    public static void sendHueToNative(int hue, SharedPreferences prefs, Context context) {
        // Stores the hue before sending it, so the next engine reloads the same value.
        prefs.edit().putInt(KEY_HUE, hue).apply();
        Native.setHue(hue);
    }

    public static void sendHueToNative(SharedPreferences prefs, Context context) {
        // With no stored hue, the default is the hue_default string resource parsed as an int. A
        // non-numeric resource throws NumberFormatException.
        Native.setHue(prefs.getInt(KEY_HUE, Integer.parseInt(context.getString(R.string.hue_default))));
    }

    public static boolean isWaterEnabled(SharedPreferences prefs, Context context) {
        // Every effect counts as on until a value has been stored for it.
        return prefs.getBoolean(KEY_WATER, true);
    }

    public static boolean isAutodropEnabled(SharedPreferences prefs, Context context) {
        return prefs.getBoolean(KEY_AUTODROP, true);
    }

    public static boolean isTouchEnabled(SharedPreferences prefs, Context context) {
        return prefs.getBoolean(KEY_TOUCH, true);
    }

    public static boolean isHPotterEnabled(SharedPreferences prefs, Context context) {
        return prefs.getBoolean(KEY_HPOTTER, true);
    }

    public static void sendToggleWaterToNative(SharedPreferences prefs, Context context) {
        Native.toggleWater(isWaterEnabled(prefs, context));
    }

    public static void sendToggleAutodropToNative(SharedPreferences prefs, Context context) {
        Native.toggleAutodrop(isAutodropEnabled(prefs, context));
    }

    public static void sendAutodropNrToNative(SharedPreferences prefs, Context context) {
        Native.setAutodropNr(prefs.getInt(KEY_AUTODROP_NR, DEFAULT_AUTODROP_NR));
    }

    public static void sendTouchToggleToNative(SharedPreferences prefs, Context context) {
        Native.toggleTouch(isTouchEnabled(prefs, context));
    }

    public static void sendHPotterToNative(SharedPreferences prefs, Context context) {
        Native.toggleHPotter(isHPotterEnabled(prefs, context));
    }

    public static boolean isExternalStorageRealTimePermissionsGranted(Context context) {
        for (String permission : STORAGE_PERMISSIONS) {
            // Returns false at the first permission not granted; true needs all of them.
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void askExternalStorageRealTimePermissions(Activity activity) {
        // The result comes back to the activity's onRequestPermissionsResult with
        // REQUEST_CODE_EXTERNAL_STORAGE.
        ActivityCompat.requestPermissions(activity, STORAGE_PERMISSIONS, REQUEST_CODE_EXTERNAL_STORAGE);
    }
}
