/*
 * Stand-in for the Google Mobile Ads SDK: a banner view that shows a plain grey placeholder
 * once loaded. See README.md, "stubs/".
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
        setBackgroundColor(Color.LTGRAY);
    }
}
