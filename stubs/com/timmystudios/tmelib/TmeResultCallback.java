/*
 * Stand-in for the TME SDK's result callback (the SDK is not served).
 */
package com.timmystudios.tmelib;

public interface TmeResultCallback<T> {
    void onResult(T result);
}
