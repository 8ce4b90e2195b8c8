/*
 * Stand-in for the ad SDK's class of this name (the ad service can't be had here): only the
 * members that the app calls. No network.
 */
package com.google.android.gms.ads;

/**
 * What an ad load asks for; the stand-in's blank ads need nothing from it.
 */
public class AdRequest {
    public static class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
