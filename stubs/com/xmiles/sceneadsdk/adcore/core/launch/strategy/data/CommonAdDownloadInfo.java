// Stand-in for the ad SDK's direct-ad download info, filled from JSON.
package com.xmiles.sceneadsdk.adcore.core.launch.strategy.data;

import java.io.Serializable;

public class CommonAdDownloadInfo implements Serializable {
    public String packageName;
    public String appName;
    public String downloadUrl;
    public boolean jumpMarket;
    public boolean needNotify;

    public String getPackageName() {
        return packageName;
    }

    public String getAppName() {
        return appName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public boolean isJumpMarket() {
        return jumpMarket;
    }

    public boolean isNeedNotify() {
        return needNotify;
    }
}
