// Stand-in for the ad SDK's ad listener.
package com.xmiles.sceneadsdk.adcore.core;

public interface IAdListener {
    void onAdLoaded();

    void onAdFailed(String msg);

    default void onAdShowed() {
    }

    void onRewardFinish();

    void onAdClosed();
}
