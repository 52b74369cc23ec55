/*
 * Test-only: Robolectric 4.18.1's WallpaperManager shadow names this class, which the SDK 35
 * android-all jar lacks, so WallpaperManager could not load under Robolectric without it.
 */
package android.app.wallpaper;

import android.graphics.Rect;
import android.util.SparseArray;

public final class WallpaperDescription {
    /**
     * Always returns a fresh empty array, so a caller asking for crop hints sees none.
     */
    public SparseArray<Rect> getCropHints() {
        return new SparseArray<>();
    }
}
