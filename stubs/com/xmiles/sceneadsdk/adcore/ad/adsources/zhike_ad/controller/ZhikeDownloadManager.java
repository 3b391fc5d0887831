// Stand-in for the ad SDK's direct-ad download manager: it fetches nothing, it logs the statistics
// and marks the address as downloaded.
package com.xmiles.sceneadsdk.adcore.ad.adsources.zhike_ad.controller;

import android.content.Context;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public class ZhikeDownloadManager {
    private static final String TAG = "ZhikeDownloadManager";
    private static ZhikeDownloadManager instance;
    public static final Set<String> downloaded = new HashSet<>();

    public static ZhikeDownloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new ZhikeDownloadManager();
        }
        return instance;
    }

    public void downloadStatistics(String action, String packageName) {
        Log.i(TAG, "statistics " + action + " " + packageName);
    }

    public void download(String url, String appName, String packageName, boolean needNotify) {
        Log.i(TAG, "download " + appName + " " + packageName + " " + url);
        downloaded.add(url);
    }
}
