// Stand-in for the ad SDK's ad listener.
package com.xmiles.sceneadsdk.adcore.core;

public interface IAdListener {
    void onAdLoaded();

    void onAdFailed(String msg);

    void onRewardFinish();

    void onAdClosed();
}
