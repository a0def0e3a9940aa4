/*
 * Stand-in for the rewarded video of Google Mobile Ads (play-services-ads), which no registry here
 * serves. There is no ad network: a load reports a video ready, and showing a loaded video reports
 * its reward.
 */
package com.google.android.gms.ads.reward;

public class RewardedVideoAd {

    private RewardedVideoAdListener listener;
    private boolean loaded;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        loaded = true;
        listener.onRewardedVideoAdLoaded();
    }

    /**
     * A video is shown once per load.
     */
    public void show() {
        if (loaded) {
            loaded = false;
            listener.onRewarded();
        }
    }
}
