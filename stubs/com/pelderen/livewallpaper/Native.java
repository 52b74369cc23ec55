/*
 * Stand-in for the Java face of the native renderer, whose library is not rebuilt. It keeps what
 * it is sent (hue data, hue, effect toggles, texture) in public fields and draws nothing.
 */
package com.pelderen.livewallpaper;

import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;

import com.pelderen.livewallpapers.structs.HueChangerData;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class Native implements GLSurfaceView.Renderer {

    public static HueChangerData hueChangerData;
    public static int hue = -1;
    public static boolean water;
    public static boolean autodrop;
    public static int autodropNr;
    public static boolean touch;
    public static boolean hpotter;
    public static Bitmap texture;

    public static void addHueChangerData(HueChangerData data) {
        hueChangerData = data;
    }

    public static void setHue(int index) {
        hue = index;
    }

    public static void toggleWater(boolean enabled) {
        water = enabled;
    }

    public static void toggleAutodrop(boolean enabled) {
        autodrop = enabled;
    }

    public static void setAutodropNr(int number) {
        autodropNr = number;
    }

    public static void toggleTouch(boolean enabled) {
        touch = enabled;
    }

    public static void toggleHPotter(boolean enabled) {
        hpotter = enabled;
    }

    public static void setTexture(Bitmap bitmap) {
        texture = bitmap;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
    }

    @Override
    public void onDrawFrame(GL10 gl) {
    }
}
