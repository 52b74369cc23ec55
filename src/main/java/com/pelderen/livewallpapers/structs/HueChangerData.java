/*
 * Plain holder with no logic; speeds and color_values are indexed together, one entry per preset.
 */
package com.pelderen.livewallpapers.structs;

/**
 * The hue presets the renderer cycles through: one colour and one speed per preset.
 */
public class HueChangerData {
    public float[] speeds;
    public Tuple[] color_values;
}
