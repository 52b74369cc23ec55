/*
 * Plain mutable holder of three floats; the constructor sets all three and checks no range.
 */
package com.pelderen.livewallpapers.structs;

/**
 * One colour as hue, saturation and value.
 */
public class Tuple {
    public float h;
    public float s;
    public float v;

    public Tuple(float h, float s, float v) {
        this.h = h;
        this.s = s;
        this.v = v;
    }
}
