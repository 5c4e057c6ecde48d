/*
 * Stand-in for the Google Mobile Ads SDK (not rebuilt here: an ad service cannot do its work
 * offline). Only the members the app calls. See README.md, "stubs/".
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context) {
    }
}
