/*
 * Keeps one app-wide interstitial ad and a count of user actions, and decides when that ad may be
 * shown. init must run before any other method, because every other method uses the static ad it
 * creates; it attaches the shared listener and starts the first load. newAction raises the
 * counter, and shouldShowInterstitial returns true only when an ad is loaded and at least two
 * actions were counted. showAd sets the counter back to zero, and closing the ad starts a new load
 * through the listener.
 */
package net.selvovex.declaratiepropriaraspundere;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class AdsManager {
    /**
     * Starts at 1, so one newAction after init makes an ad eligible (1 + 1 = 2); after showAd sets
     * it to 0, two actions are needed.
     */
    private static int actions = 1;
    private static InterstitialAd mInterstitialAd;
    private static final AdListener adListener = new AdListener() {
        @Override
        public void onAdClosed() {
            super.onAdClosed();
            // Loading again on close keeps an ad ready for the next time the threshold is reached.
            reLoadInterstitial();
        }

        @Override
        public void onAdFailedToLoad(int i) {
            super.onAdFailedToLoad(i);
            Log.v("Android", "Ad Ads interstistial failed to load: " + i);
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            Log.v("Android", "Ad Ads onAdLoaded");
        }
    };

    public static void init(Context context) {
        mInterstitialAd = new InterstitialAd(context);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.setAdListener(adListener);
        reLoadInterstitial();
    }

    public static void newAction() {
        actions++;
    }

    public static boolean shouldShowInterstitial() {
        if (mInterstitialAd.isLoaded()) {
            if (actions >= 2) {
                return true;
            }
        } else if (!mInterstitialAd.isLoaded() && !mInterstitialAd.isLoading()) {
            reLoadInterstitial();
        }
        return false;
    }

    public static void reLoadInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("EF99E82DAFB427C65EC9071C5C06ADFE")
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    public static void showAd() {
        // The counter is reset before show, so the actions counted from now on start from zero.
        actions = 0;
        mInterstitialAd.show();
    }

    public static boolean isLoaded() {
        return mInterstitialAd.isLoaded();
    }
}
