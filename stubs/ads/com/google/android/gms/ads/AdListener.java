/*
 * Stand-in for the ad SDK's class of this name (the ad service can't be had here): only the
 * members that the app calls. No network.
 */
package com.google.android.gms.ads;

/**
 * Hears what an ad does; every callback does nothing unless overridden.
 */
public abstract class AdListener {
    public void onAdLoaded() {}

    public void onAdFailedToLoad(int errorCode) {}

    public void onAdClosed() {}
}
