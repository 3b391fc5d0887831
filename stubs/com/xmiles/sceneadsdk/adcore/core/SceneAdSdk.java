// Stand-in for the ad SDK's entry point: keeps the ids and the ad jump handler it is given, logs
// statistics events, and answers sign-in from whether the WeChat app is installed. Nothing
// reaches an ad network.
package com.xmiles.sceneadsdk.adcore.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import com.xmiles.sceneadsdk.base.beans.wx.IWxCallback;
import com.xmiles.sceneadsdk.base.beans.wx.WxLoginResult;

import java.util.UUID;

import org.json.JSONObject;

import unnamed.AdJumpHandler;

public class SceneAdSdk {
    private static final String TAG = "SceneAdSdk";
    private static String[] appIds = {};
    private static AdJumpHandler adJumpHandler;

    public static void init(Application application, String gdtAppId, String csjAppId, String ksAppId,
                            AdJumpHandler jumpHandler) {
        appIds = new String[]{gdtAppId, csjAppId, ksAppId};
        adJumpHandler = jumpHandler;
        Log.i(TAG, "init " + String.join(",", appIds));
    }

    /** A direct ad was tapped: its JSON goes to the app's jump handler. */
    public static boolean handleAdClick(Context context, String adJson) {
        return adJumpHandler != null && adJumpHandler.handleAdJson(context, adJson);
    }

    public static void deviceActivate() {
        Log.i(TAG, "deviceActivate");
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static void track(String event, JSONObject properties) {
        Log.i(TAG, "track " + event + " " + properties);
    }

    public static void callWxLoginAuthorization(Activity activity, IWxCallback callback) {
        WxLoginResult result;
        try {
            activity.getPackageManager().getPackageInfo("com.tencent.mm", 0);
            result = new WxLoginResult(true, UUID.randomUUID().toString(), null);
        } catch (PackageManager.NameNotFoundException e) {
            result = new WxLoginResult(false, null, "未安装微信");
        }
        WxLoginResult answer = result;
        new Handler(Looper.getMainLooper()).post(() -> callback.onWxLoginAuthorizeResult(answer));
    }
}
