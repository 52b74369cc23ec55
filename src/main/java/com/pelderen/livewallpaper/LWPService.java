/*
 * Builds the wallpaper engine. Each engine creation reloads the saved background texture and every
 * stored setting into the static Native state. The engine then passes each surface size change to
 * its own Native renderer and draws one frame. Utils.init must come first, because the getters
 * that take no context read the context it stores.
 */
package com.pelderen.livewallpaper;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import java.io.File;

/**
 * The live wallpaper. It hands the saved background and settings to the renderer, which draws it.
 */
public class LWPService extends WallpaperService {

    @Override
    public Engine onCreateEngine() {
        Context context = this;
        Utils.init(context);
        Bitmap saved = BitmapFactory.decodeFile(new File(getFilesDir(), Utils.BACKGROUND_TEXTURE_FILE).getPath());
        // No saved file, or one that cannot be decoded, gives null, so no texture is set until a
        // background has been saved.
        if (saved != null) {
            Native.setTexture(saved);
        }
        SharedPreferences prefs = Utils.getSharedPrefs(context);
        Utils.sendHueToNative(prefs, context);
        Utils.sendToggleWaterToNative(prefs, context);
        Utils.sendToggleAutodropToNative(prefs, context);
        Utils.sendAutodropNrToNative(prefs, context);
        Utils.sendTouchToggleToNative(prefs, context);
        Utils.sendHPotterToNative(prefs, context);

        final Native renderer = new Native();
        return new Engine() {
            @Override
            public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                super.onSurfaceChanged(holder, format, width, height);
                // Draws once per size change; no other callback of this engine draws a frame.
                renderer.onSurfaceChanged(null, width, height);
                renderer.onDrawFrame(null);
            }
        };
    }
}
