/*
 * Preview view that only forwards its two constructors and init to GLPreviewBase, adding no
 * behavior of its own.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

import android.content.Context;
import android.util.AttributeSet;

public class GLPreview extends GLPreviewBase {

    public GLPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GLPreview(Context context) {
        super(context);
    }

    @Override
    void init(Context context) {
        super.init(context);
    }
}
