/*
 * Plain data: goToPromotedItem logs theme_name and opens store_url.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

/**
 * A promoted theme from the settings.
 */
public class PromotedThemesResponse {
    public String theme_name;
    public String preview_image;
    public String background;
    public String store_url;
}
