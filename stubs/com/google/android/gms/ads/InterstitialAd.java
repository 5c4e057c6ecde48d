/*
 * Stand-in for the Google Mobile Ads SDK: an interstitial that loads at once (reporting
 * onAdLoaded), and that show() shows once and then reports onAdClosed. See README.md, "stubs/".
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {
    private AdListener adListener = new AdListener() {
    };
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        loaded = true;
        adListener.onAdLoaded();
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean isLoading() {
        return false;
    }

    public void show() {
        if (!loaded) return;
        loaded = false;
        Log.i("Ads", "interstitial shown");
        adListener.onAdClosed();
    }
}
