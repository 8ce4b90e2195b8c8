/*
 * Stand-in for the ad SDK's class of this name (the ad service can't be had here): a plain View.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class NativeExpressAdView extends View {
    public NativeExpressAdView(Context context) {
        super(context);
    }
}
