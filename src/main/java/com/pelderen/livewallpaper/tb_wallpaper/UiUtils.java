/*
 * Starts a view intent for the url in a new task, which lets a non-activity context start it; if
 * no app handles the url it only logs.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

public class UiUtils {

    /**
     * Opens a store link in whatever app handles it.
     */
    public static void openStoreUrl(String url, Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w("UiUtils", "Nothing opens " + url, e);
        }
    }
}
