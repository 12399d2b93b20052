/*
 * Stand-in for Google Mobile Ads' AdRequest (not served): a request that carries nothing; the
 * stand-in ads never touch the network.
 */
package com.google.android.gms.ads;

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
