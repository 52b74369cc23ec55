/*
 * Stand-in for the TME SDK's interstitial callback (the SDK is not served).
 */
package com.timmystudios.tmelib;

public interface TmeInterstitialCallback {
    void onClosed();
}
