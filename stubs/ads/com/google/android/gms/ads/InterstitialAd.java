/*
 * Stand-in for the ad SDK's class of this name (the ad service can't be had here): only the
 * members that the app calls. No network: a load gives a blank ad at once.
 */
package com.google.android.gms.ads;

import android.content.Context;

/**
 * A full-screen ad: loadAd makes it ready (onAdLoaded), show uses it up (onAdClosed).
 */
public class InterstitialAd {
    private AdListener listener = new AdListener() {};
    private boolean loaded;

    public InterstitialAd(Context context) {}

    public void setAdUnitId(String adUnitId) {}

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        loaded = true;
        listener.onAdLoaded();
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (loaded) {
            loaded = false;
            listener.onAdClosed();
        }
    }
}
