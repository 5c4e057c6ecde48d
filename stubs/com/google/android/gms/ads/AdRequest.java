/*
 * Stand-in for the Google Mobile Ads SDK: an ad request. Only the members the app calls.
 * See README.md, "stubs/".
 */
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
