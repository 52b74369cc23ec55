/*
 * Maps an image url to a local File and decodes such a file into a Bitmap.
 */
package com.pelderen.livewallpaper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;

/**
 * Images kept on this device: a file: url is its own file, any other url has a file of its own in
 * the cache folder.
 */
public class CachedImages {

    public static File getFile(String url) {
        if (url.startsWith("file:")) {
            return new File(Uri.parse(url).getPath());
        }
        // Reads Utils.sAppContext, so Utils.init must have run before any url that is not a file:
        // url.
        File dir = new File(Utils.sAppContext.getCacheDir(), "images");
        dir.mkdirs();
        // The name depends only on url.hashCode() written as unsigned hex, so a hashCode of -1
        // gives the file "ffffffff".
        return new File(dir, Integer.toHexString(url.hashCode()));
    }

    public static Bitmap getBitmapFromFile(File file) {
        return file.isFile() ? BitmapFactory.decodeFile(file.getPath()) : null;
    }
}
