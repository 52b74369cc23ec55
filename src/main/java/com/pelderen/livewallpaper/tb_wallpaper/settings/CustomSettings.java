/*
 * Plain fields for the app's remote settings with no logic of their own; the tests write them out
 * as JSON with Gson, and StoreFragment reads promotedThemes from them.
 */
package com.pelderen.livewallpaper.tb_wallpaper.settings;

import com.timmystudios.tmelib.TmeCustomSettings;
import com.pelderen.livewallpaper.tb_wallpaper.PromotedThemesResponse;

import java.util.List;

/**
 * This app's remote settings: the promoted launcher, the store's backgrounds (newest first) and
 * the promoted themes.
 */
public class CustomSettings extends TmeCustomSettings {

    public static class StoreData {
        public List<Background> bgList;
    }

    public String launcherName;
    public String launcherUrl;
    public String launcherPackage;
    public boolean promoteLauncher;
    public StoreData storeData;
    public List<PromotedThemesResponse> promotedThemes;
}
