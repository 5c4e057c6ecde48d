/*
 * Stand-in for the Google Mobile Ads SDK: the listener of an ad's life. Only the members the
 * app calls. See README.md, "stubs/".
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }
}
