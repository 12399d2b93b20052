/*
 * Stand-in for Google Mobile Ads' RewardItem (not served): the reward handed to onRewarded.
 */
package com.google.android.gms.ads.reward;

public class RewardItem {
}
