/*
 * Wraps one rewarded-video ad: the constructor gets the SDK's rewarded-video instance and attaches
 * a callback that logs each event and passes most of them on to the caller's AdMoblistener.
 * Callers request an ad with LoadAdMobAd, then call showVideo, which plays it if it is ready and
 * otherwise only starts a load. When an ad closes, a new load starts at once, so a later showVideo
 * can find one ready. The listener's reward call comes from video completion.
 */
package com.welritia.admob_utils;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public class AdMobInitialize
{
    private Context context;
    private String adUnitId;
    private AdMoblistener listener;

    private RewardedVideoAd rewardedVideoAd;
    private boolean loadInProgress = false;


    // Constuctor (initialize Component)
    public  AdMobInitialize(@NonNull Context context, String adUnitId, AdMoblistener listener)
    {
        this.context = context;
        this.adUnitId = adUnitId;
        this.listener = listener;
        // Only attaches the callback; nothing is requested yet, so showVideo finds no ad until
        // LoadAdMobAd has run and onLoaded has fired.
        initRewardedAd();
    }

    /**
     * @method : Initialize admob Reward Ads
     * @event  : initRewardedAd()
     * */
    private void initRewardedAd()
    {
        rewardedVideoAd =  MobileAds.getRewardedVideoAdInstance(context);
        // Every forwarding callback dereferences listener without a check, so a null listener
        // throws on the first event that reaches it.
        rewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener()
        {
            @Override
            public void onRewardedVideoAdLoaded()
            {
                Log.e(">>> admob >>>", " Video Ads >>>  Loaded ");
                listener.onLoaded();
            }

            @Override
            public void onRewardedVideoAdOpened()
            {
                Log.e(">>> admob >>> ", "Video Ads >>>  Opened ");
                listener.onVideoOpened();
            }

            @Override
            public void onRewardedVideoStarted()
            {
                Log.e(">>> admob >>>", " Video Ads >>>  Started ");
                listener.onVideoStarted();
            }

            @Override
            public void onRewardedVideoAdClosed()
            {
                Log.e(">>> admob >>>", " Video Ads >>>  Closed ");
                // The reload is requested before the listener hears of the close, so a fresh ad is
                // already loading when the caller reacts.
                LoadAdMobAd();
                listener.onVideoClosed();
            }

            @Override
            public void onRewarded(RewardItem item)
            {
                // The listener is not told here; its onRewarded call is made from
                // onRewardedVideoCompleted instead.
                Log.e(">>> admob >>>", " Video Ads >>>  Rewarded ");
            }

            @Override
            public void onRewardedVideoAdLeftApplication()
            {
                Log.e(">>> admob >>>", " Video Ads >>>  VideoAdLeftApplication ");
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int i)
            {
                Log.e(">>> admob >>>", " Video Ads >>>  Fail to load >> Error Code >> "+i);
                // The SDK's error code is passed through unchanged.
                listener.onFailtoLoadAds(i);
            }

            @Override
            public void onRewardedVideoCompleted()
            {
                Log.e(">>> admob >>>", " Video Ads >>>  on completed");
                listener.onRewarded();
            }
        });
    }


    /**
     * @method  :  LoadAdMobAd
     * @event   :   Load Admob Ad
     * */
    public void LoadAdMobAd()
    {

            // A new request is built on each call, registered with the listed test device.
            rewardedVideoAd.loadAd(adUnitId, new AdRequest.Builder()

                    // Test device
                    .addTestDevice("B53B7A1F56080A357DDA81596A543C54")
                    .build());
    }

    /**
     * @method  :  showVideo
     * @event   :  to show Ads video
     * */
    public void showVideo()
    {
        // When nothing is loaded this call shows nothing and only starts a load, so the caller
        // must call again after onLoaded.
        if (!isVideoLoaded())
            LoadAdMobAd();
        else
            rewardedVideoAd.show();
    }

    /**
     * Needs both an instance and an ad the SDK reports as loaded.
     */
    public boolean isVideoLoaded() { return rewardedVideoAd != null && rewardedVideoAd.isLoaded(); }


}
