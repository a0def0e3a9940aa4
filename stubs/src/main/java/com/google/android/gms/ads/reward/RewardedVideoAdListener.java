/*
 * Stand-in for the rewarded-video listener of Google Mobile Ads (play-services-ads), which no
 * registry here serves: see RewardedVideoAd.
 */
package com.google.android.gms.ads.reward;

public interface RewardedVideoAdListener {

    void onRewardedVideoAdLoaded();

    void onRewarded();
}
