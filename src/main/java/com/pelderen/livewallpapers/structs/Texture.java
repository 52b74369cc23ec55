package com.pelderen.livewallpapers.structs;

import android.graphics.Bitmap;

/**
 * A background image as handed to the renderer.
 */
public class Texture {
    public final Bitmap bitmap;
    public final int width;
    public final int height;

    public Texture(Bitmap bitmap) {
        this.bitmap = bitmap;
        this.width = bitmap.getWidth();
        this.height = bitmap.getHeight();
    }
}
