/*
 * Turns an event and its parameters into one info-level log line. For example, CLICK_HUE with
 * NAME=red logs "CLICK_HUE NAME=red". ParamValue pairs one Param with its text.
 */
package com.pelderen.livewallpaper.analytics;

import android.util.Log;

/**
 * Tags the app's events. The analytics service is not part of this app, so each event is logged.
 */
public class Analytics {

    private static final String TAG = "Analytics";

    public enum Event {
        VIEW_POPULAR,
        VIEW_STORE_EXTERNAL_APP,
        CHOOSE_GALLERY,
        CHOOSE_CAMERA,
        CLICK_BACKGROUND,
        CLICK_HUE,
        CLICK_INTERACTION,
        CLICK_PROMOTED_THEME,
        PROMO_LAUNCHER_STEP_1
    }

    public enum Param {
        SOURCE,
        NAME,
        PACKAGE,
        POSITION
    }

    public static class ParamValue {
        public final Param param;
        public final String value;

        public ParamValue(Param param, String value) {
            this.param = param;
            this.value = value;
        }
    }

    public static void tagEvent(Event event, ParamValue... params) {
        StringBuilder sb = new StringBuilder(event.name());
        for (ParamValue p : params) {
            // Parameters appear in the order given, and a null value prints as "null".
            sb.append(' ').append(p.param).append('=').append(p.value);
        }
        Log.i(TAG, sb.toString());
    }
}
