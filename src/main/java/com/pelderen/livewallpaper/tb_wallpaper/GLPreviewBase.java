/*
 * Sets up the preview surface for OpenGL ES 2 with a new Native renderer. Both constructors share
 * init, so views built from XML and from code match.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import com.pelderen.livewallpaper.Native;

/**
 * The live preview: a GL surface drawn by the native renderer.
 */
public class GLPreviewBase extends GLSurfaceView {

    public GLPreviewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GLPreviewBase(Context context) {
        super(context);
        init(context);
    }

    void init(Context context) {
        // The client version has to be set before setRenderer is called.
        setEGLContextClientVersion(2);
        setRenderer(new Native());
    }
}
