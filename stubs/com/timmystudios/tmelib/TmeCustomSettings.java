/*
 * Stand-in for the TME SDK's remote settings base class (the SDK is not served): the app's own
 * settings class extends it.
 */
package com.timmystudios.tmelib;

public class TmeCustomSettings {
}
