/*
 * Parses the raw hue_config resource as UTF-8 JSON into a HueChangerData with Gson.
 */
package com.pelderen.livewallpaper;

import android.content.Context;

import com.google.gson.Gson;
import com.pelderen.livewallpaper.tb_wallpaper.R;
import com.pelderen.livewallpapers.structs.HueChangerData;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * Reads the configuration shipped with the app.
 */
public class ConfigUtils {

    /**
     * The hue presets of the embedded background, one per entry of R.array.list_hue_entries.
     */
    public static HueChangerData loadHueChangerData(Context context) {
        // The try-with-resources block closes the resource stream on both return and exception.
        try (Reader reader = new InputStreamReader(context.getResources().openRawResource(R.raw.hue_config), "UTF-8")) {
            return new Gson().fromJson(reader, HueChangerData.class);
        } catch (IOException e) {
            // A read failure becomes an unchecked exception, so callers need no catch and see a
            // crash instead of empty data.
            throw new IllegalStateException("hue_config is unreadable", e);
        }
    }
}
