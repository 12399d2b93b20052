/*
 * Callbacks through which AdMobInitialize reports rewarded-video events to its caller.
 */
package com.welritia.admob_utils;

public interface AdMoblistener
{
    void onLoaded();

    void onVideoOpened();

    void onVideoStarted();

    void onVideoClosed();

    void onButtonClick();

    void onRewarded();

    void onFailtoLoadAds(int i);



}
