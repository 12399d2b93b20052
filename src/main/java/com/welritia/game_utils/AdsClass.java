/*
 * Keeps one interstitial ad for the whole process, reached through getInst, which stores the
 * application context before the constructor reads it. The constructor sets the ad unit from a
 * string resource and attaches a listener that requests a fresh ad whenever one is closed and only
 * logs the other events. It then starts the first load. showInterstitial does nothing while the
 * ads preference is off; otherwise it shows a loaded ad or starts a load.
 */
package com.welritia.game_utils;

import android.annotation.SuppressLint;
import android.content.Context;

import com.welritia.ballz.R;
import com.welritia.gdx_utils.logger;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class AdsClass {

    private static Context appContext;
    private static AdsClass sharedInstance;

    public InterstitialAd mInterstitialAd;

    /**
     * appContext is replaced on every call by the caller's application context, but the ad is
     * built only once, on the first call.
     */
    public static AdsClass getInst(final Context context) {
        appContext = context.getApplicationContext();
        if (sharedInstance == null) {
            sharedInstance = new AdsClass(context);
        }
        return sharedInstance;
    }

    private AdsClass(Context context) {
        logger.e("AdsClass", "Loading video ads......................!");

        // Uses the static appContext rather than the constructor argument, so the constructor
        // depends on getInst assigning appContext before calling new.
        mInterstitialAd = new InterstitialAd(appContext);
        mInterstitialAd.setAdUnitId(appContext.getResources().getString(R.string.interstitial_ads));
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Requests the next ad as soon as one closes, so a later showInterstitial can find
                // it already loaded.
                loadInterstitialAd();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                logger.e("AdsClass", "onAdFailedToLoad.............!  " + errorCode);
            }

            @Override
            public void onAdLeftApplication() {
                logger.e("AdsClass", "onAdLeftApplication.............!");
            }

            @Override
            public void onAdOpened() {
                logger.e("AdsClass", "onAdOpened.............!");
            }

            @SuppressLint("SetTextI18n")
            @Override
            public void onAdLoaded() {
                logger.e("AdsClass", "onAdLoaded.............!");
            }

            @Override
            public void onAdClicked() {
                logger.e("AdsClass", "onAdClicked.............!");
            }

            @Override
            public void onAdImpression() {
                logger.e("AdsClass", "onAdImpression.............!");
            }
        });

        loadInterstitialAd();
    }

    private void loadInterstitialAd() {
        // Skips the request when an ad is already loaded.
        if (mInterstitialAd != null && !mInterstitialAd.isLoaded()) {
            // The builder marks one device as a test device, which changes the ads served to that
            // device.
            AdRequest adRequest = new AdRequest.Builder().addTestDevice("BE735305167BDDCF8611ED1FFB3C6B74").build();
            mInterstitialAd.loadAd(adRequest);
        }
    }

    public void showInterstitial() {
        // With the ads preference off, this returns without showing an ad and without starting a
        // load.
        if (!PrefData.getAds()) return;
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else if (mInterstitialAd != null && mInterstitialAd.isLoading()) {
            logger.e("AdsClass", "Interstitial is still loading......!");
        } else {
            // Neither loaded nor loading, for example after a failed load: this only starts a
            // request, so nothing shows on this call and the ad can appear on a later call.
            loadInterstitialAd();
        }
    }

}
