package com.pelderen.livewallpaper.tb_wallpaper;

import android.support.v4.content.FileProvider;

/**
 * Shares the camera's photo file with the camera app.
 */
public class GenericFileProvider extends FileProvider {
}
