/*
 * Stand-in for Google Mobile Ads' RewardedVideoAdListener (not served).
 */
package com.google.android.gms.ads.reward;

/**
 * Callbacks for a rewarded video's loading, playback, reward and closing.
 */
public interface RewardedVideoAdListener {

    void onRewardedVideoAdLoaded();

    void onRewardedVideoAdOpened();

    void onRewardedVideoStarted();

    void onRewardedVideoAdClosed();

    void onRewarded(RewardItem item);

    void onRewardedVideoAdLeftApplication();

    void onRewardedVideoAdFailedToLoad(int errorCode);

    void onRewardedVideoCompleted();
}
