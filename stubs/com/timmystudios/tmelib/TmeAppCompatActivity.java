/*
 * Stand-in for the TME ad and remote-settings SDK, which no registry serves. The custom settings
 * are read from the local JSON file that the system property "tmelib.settings" names and are
 * handed back later on the main looper, as the SDK's network answer would be. An interstitial
 * shows no ad and reports that it closed.
 */
package com.timmystudios.tmelib;

import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

public abstract class TmeAppCompatActivity extends AppCompatActivity {

    public static final String SETTINGS_FILE_PROPERTY = "tmelib.settings";
    private static final String TAG = "TmeLib";

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * The app's own settings class that the settings JSON is read into.
     */
    protected abstract Class<? extends TmeCustomSettings> getCustomSettingsClass();

    public void getCustomSettings(final TmeResultCallback<TmeCustomSettings> callback) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(readCustomSettings());
            }
        });
    }

    private TmeCustomSettings readCustomSettings() {
        String path = System.getProperty(SETTINGS_FILE_PROPERTY);
        if (path == null) {
            return null;
        }
        try (Reader reader = new InputStreamReader(new FileInputStream(path), "UTF-8")) {
            return new Gson().fromJson(reader, getCustomSettingsClass());
        } catch (IOException | JsonParseException e) {
            Log.w(TAG, "No settings from " + path, e);
            return null;
        }
    }

    public void showInterstitial(String location, final TmeInterstitialCallback callback) {
        Log.i(TAG, "Interstitial at " + location + ": no ad shown");
        if (callback != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onClosed();
                }
            });
        }
    }
}
