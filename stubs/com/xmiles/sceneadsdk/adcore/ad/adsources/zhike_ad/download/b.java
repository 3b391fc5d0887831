// Stand-in for the ad SDK's download checks (obfuscated names as called): u, the address was
// downloaded already; v, there is no address to download.
package com.xmiles.sceneadsdk.adcore.ad.adsources.zhike_ad.download;

import android.text.TextUtils;

import com.xmiles.sceneadsdk.adcore.ad.adsources.zhike_ad.controller.ZhikeDownloadManager;

public class b {

    public static boolean u(String url) {
        return ZhikeDownloadManager.downloaded.contains(url);
    }

    public static boolean v(String url) {
        return TextUtils.isEmpty(url);
    }
}
