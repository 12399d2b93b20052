/*
 * Stand-in for Google Mobile Ads' UnifiedNativeAd (not served): a native ad with a fixed headline.
 */
package com.google.android.gms.ads.formats;

public class UnifiedNativeAd {

    public String getHeadline() {
        return "Ad";
    }

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }
}
