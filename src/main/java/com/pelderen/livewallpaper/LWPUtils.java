/*
 * Writes the customize pages' choices to preferences and passes them to the Native renderer. It
 * also checks for and opens the system live wallpaper picker. Effects are stored as booleans under
 * the same keys that Utils reads when the wallpaper service creates an engine. That way a choice
 * saved here reaches the service the next time it starts.
 */
package com.pelderen.livewallpaper;

import android.app.Activity;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;

import com.pelderen.livewallpaper.tb_wallpaper.CustomizeInteraction;
import com.pelderen.livewallpaper.tb_wallpaper.settings.Background;
import com.pelderen.livewallpapers.structs.HueChangerData;
import com.pelderen.livewallpapers.structs.Texture;
import com.pelderen.livewallpapers.structs.Tuple;

/**
 * The live wallpaper itself: its effects, background, hues, and applying it.
 */
public class LWPUtils {

    /**
     * Changes only the renderer; the stored water setting stays as it was.
     */
    public static void sendWaterToNative(boolean enabled) {
        Native.toggleWater(enabled);
    }

    /**
     * Stores whether the effect is on and returns its name.
     */
    public static String setInteraction(CustomizeInteraction.Effect effect, boolean enabled, Context context) {
        String key;
        // WATER, RAIN and STARS map to the water, autodrop and touch keys. Any other constant,
        // present or added later, writes the HPotter key.
        switch (effect) {
            case WATER:
                key = Utils.KEY_WATER;
                break;
            case RAIN:
                key = Utils.KEY_AUTODROP;
                break;
            case STARS:
                key = Utils.KEY_TOUCH;
                break;
            default:
                key = Utils.KEY_HPOTTER;
                break;
        }
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a read right after already sees the new value.
        Utils.getSharedPrefs(context).edit().putBoolean(key, enabled).apply();
        return effect.getName();
    }

    public static Texture changeBackground(Context context, BitmapDrawable drawable, Background background) {
        Texture texture = new Texture(drawable.getBitmap());
        Native.setTexture(texture.bitmap);
        return texture;
    }

    public static void sendHueDataToNative(Background background) {
        HueChangerData data = new HueChangerData();
        data.speeds = new float[0];
        // One color tuple per hue, in list order, so a list of 3 hues gives color_values of length
        // 3; speeds is sent empty.
        data.color_values = new Tuple[background.hueList.size()];
        for (int i = 0; i < data.color_values.length; i++) {
            Background.Hue hue = background.hueList.get(i);
            data.color_values[i] = new Tuple(hue.h, hue.s, hue.v);
        }
        Native.addHueChangerData(data);
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        // null counts as not installed and never reaches the package manager.
        if (packageName == null) {
            return false;
        }
        try {
            // Flags 0 asks for no extra package details; only whether the lookup succeeds matters.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isLWPApplied(Context context, String packageName) {
        WallpaperInfo info = WallpaperManager.getInstance(context).getWallpaperInfo();
        // getWallpaperInfo is null while a static wallpaper is set, which gives false here.
        return info != null && info.getPackageName().equals(packageName);
    }

    /**
     * Opens the system's live wallpaper preview for this app's wallpaper service.
     */
    public static void applyLWP(Activity activity) {
        // The extra names LWPService, so the picker opens on this app's wallpaper instead of a
        // list.
        Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER)
                .putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(activity, LWPService.class));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Without a chooser on the device the failure is only logged, and the user sees no
            // message.
            Log.w("LWPUtils", "No live wallpaper chooser", e);
        }
    }
}
