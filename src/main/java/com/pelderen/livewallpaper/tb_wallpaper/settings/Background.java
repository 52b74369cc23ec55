/*
 * Plain data holder with no logic; CropImageFragment fills name, url and preview for a gallery
 * crop, using the same file url for both.
 */
package com.pelderen.livewallpaper.tb_wallpaper.settings;

import java.util.ArrayList;
import java.util.List;

/**
 * A wallpaper background with the hue presets that suit it.
 */
public class Background {

    public static class Hue {
        public String name;
        public String preview;
        public float h;
        public float s;
        public float v;
    }

    public String name;
    public String preview;
    public String url;
    public List<Hue> hueList = new ArrayList<>();
}
