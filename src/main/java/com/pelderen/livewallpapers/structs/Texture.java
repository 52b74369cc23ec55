/*
 * Holds a single Bitmap reference that cannot be reassigned after construction; no copy is made.
 */
package com.pelderen.livewallpapers.structs;

import android.graphics.Bitmap;

/**
 * A background image as handed to the renderer.
 */
public class Texture {
    public final Bitmap bitmap;

    public Texture(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
