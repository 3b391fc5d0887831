/*
 * Receives calls from the game's script side and the web page, decodes each string or JSON
 * argument and forwards it to ads, WeChat login, APK downloads, the clipboard, analytics or device
 * services. Answers come back either as the return value of the few String methods or by
 * evaluating a named JavaScript callback through WebViewManager. Most methods re-post their work
 * to the main thread through mHandler; the rest run on the calling thread. All Android access goes
 * through the static AppActivity.instance, so an activity must have been created before any of
 * these methods is called.
 */
package com.quavonex.hongbao.bridge;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.quavonex.hongbao.AppActivity;
import com.quavonex.hongbao.def.OutGameBean;
import com.quavonex.hongbao.view.CaptchaDialog;
import com.quavonex.hongbao.view.CustomToast;
import com.xmiles.sceneadsdk.adcore.core.SceneAdSdk;
import com.xmiles.sceneadsdk.base.beans.wx.IWxCallback;
import com.xmiles.sceneadsdk.base.beans.wx.WxLoginResult;
import com.xmiles.sceneadsdk.base.beans.wx.WxUserLoginResult;
import com.xmiles.sceneadsdk.support.functions.FunctionEntrance;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.SafeQueryManager;
import unnamed.WebViewManager;
import unnamed.DownloadInfoUtil;
import unnamed.DownloadManager;
import unnamed.AppLog;
import unnamed.StatisticsReporter;
import unnamed.AdManager;

public class NativeBridge {

    /**
     * Bound to the main looper, so runnables posted here run on the UI thread in posting order.
     */
    public static Handler mHandler = new Handler(Looper.getMainLooper());


    //region [ NJSPT ]
    public static void xm_nativebridge_clientready() {
        // Sets the ready flag on the client state before calling onClientReady, with both steps
        // inside one main-thread runnable.
        AppLog.info("xm_nativebridge_clientready");
        mHandler.post(() -> {
            //标记客户端已准备完成
            WebViewManager.getInstance().getClientState().setReady(true);
            WebViewManager.getInstance().onClientReady();
        });
    }

    //endregion

    //region [ C++ JSBridge ]

    public static void xm_jsbridge_exitgame(String message) {
        // Ends the process at once, so the activity's onPause, onStop and onDestroy are not
        // delivered.
        AppLog.debug("exitGame message: " + message);
        System.exit(0);
    }

    public static void xm_jsbridge_loginplatform(String message) {
        // message is only logged. The authorization outcome arrives in onWxLoginAuthorizeResult,
        // and loginCallback only logs its result.
        AppLog.info("loginPlatform->" + message);
        SceneAdSdk.callWxLoginAuthorization(AppActivity.instance, new IWxCallback() {
            @Override
            public void loginCallback(WxUserLoginResult result) {
                AppLog.info("微信 loginCallback:" + result.toString());

            }

            @Override
            public void onWxLoginAuthorizeResult(WxLoginResult result) {
                // Reports the success flag as the text true or false before branching, so every
                // outcome is tracked.
                StatisticsReporter.trackValue("wx_sign_reason", result.isSuccess() + "");
                if (result.isSuccess()) {
                    // On success the whole result is serialized with Gson and passed as a
                    // single-quoted string to xm_jsbridge_logincomplete, followed by the two
                    // SafeQueryManager calls. On failure the page gets no callback, only a toast
                    // and a failure event.
                    String resultJson = new Gson().toJson(result);
                    String script = String.format("xm_jsbridge_logincomplete('%s')", resultJson);
                    AppLog.info("微信 onWxLoginAuthorizeResult:" + resultJson);
                    WebViewManager.getInstance().evaluateJs(script);
                    SafeQueryManager.getInstance().queryShuMeng(AppActivity.instance);
                    SafeQueryManager.getInstance().reportWithLogin();
                } else {
                    Toast.makeText(AppActivity.instance, "微信授权失败：" + result.getErrMsg(), Toast.LENGTH_LONG).show();
                    StatisticsReporter.trackValue("wx_sign_fail", result.getErrMsg());
                }
            }
        });
    }

    public static void xm_jsbridge_getUserConfig() {
        // The config reaches the page through WebViewManager, from the cache when present,
        // otherwise by requesting it with true.
        mHandler.post(() -> {
            AppLog.debug("xm_jsbridge_getUserConfig");
            if (WebViewManager.getInstance().hasUserConfig()) {
                WebViewManager.getInstance().sendUserConfig();
            } else {
                WebViewManager.getInstance().requestUserConfig(true);
            }
        });
    }

    public static void xm_jsbridge_setclipboarddata(String message) {
        // Runs on the caller's thread. The page always gets two callbacks, success or fail and
        // then complete from finally; for example, if setPrimaryClip throws, the page receives
        // fail and then complete.
        try {

            ClipboardManager cmb = (ClipboardManager) (AppActivity.instance.getSystemService(Context.CLIPBOARD_SERVICE));
            ClipData clipData = ClipData.newPlainText("Label", message);
            cmb.setPrimaryClip(clipData);

            WebViewManager.getInstance().evaluateJs("xm_jsbridge_clipback('success')");
        } catch (Exception e) {
            WebViewManager.getInstance().evaluateJs("xm_jsbridge_clipback('fail')");
            e.printStackTrace();
        } finally {
            WebViewManager.getInstance().evaluateJs("xm_jsbridge_clipback('complete')");
        }
    }

    public static void xm_jsbridge_loadinterstitialad(String message) {
        // message must be a JSON object with a string id key; bad JSON or a missing id is logged
        // and nothing is loaded.
        AppLog.debug("loadinterstitialad " + message);
        mHandler.post(() -> {
            try {
                JSONObject jsonObject = new JSONObject(message);
                String id = jsonObject.getString("id");
                AdManager.getInstance().loadInterstitialAd(id);
            } catch (JSONException e) {
                AppLog.error("loadExpressAd message error  " + e);
            }
        });
    }


    public static void xm_jsbridge_showinterstitialad(String message) {
        // Uses the same id-only JSON contract as the load call, with parsing done on the main
        // thread inside the runnable.
        mHandler.post(() -> {
            AppLog.debug("showinterstitialad: " + message);
            try {
                JSONObject jsonObject = new JSONObject(message);
                String id = jsonObject.getString("id");
                AdManager.getInstance().showInterstitialAd(id);
            } catch (JSONException e) {
                AppLog.error("showinterstitialad message error  " + e);
            }
        });
    }

    public static void xm_jsbridge_showtoast(String message) {
        AppLog.debug("showToast message: " + message);
        mHandler.post(() -> Toast.makeText(AppActivity.instance, message, Toast.LENGTH_SHORT).show());
    }

    public static void xm_jsbridge_showCustomtoast(String title, String des) {
        AppLog.debug("showCustomtoast message: " + title);
        mHandler.post(() -> {
            // The toast is shown at once and shown again by each timer tick, about every 3500 ms,
            // then hidden by onFinish after 3500 * 2 = 7000 ms.
            CustomToast.show(AppActivity.instance, title, des);
            CountDownTimer countDownTimer = new CountDownTimer(3500 * 2, 3500) {
                @Override
                public void onTick(long millisUntilFinished) {
                    CustomToast.show(AppActivity.instance, title, des);
                }
                @Override
                public void onFinish() {
                    CustomToast.hide(AppActivity.instance);
                }
            };
            countDownTimer.start();
        });
    }

    public static void xm_jsbridge_downloadgame(String gameInfo) {
        AppLog.debug("xm_jsbridge_downloadgame gameInfo: " + gameInfo);
        // Null or empty gameInfo is rejected before Gson parsing. Otherwise OutGameBean supplies
        // the URL, appid and title for the download.
        if (TextUtils.isEmpty(gameInfo)) {
            AppLog.error("请传入游戏信息");
            return;
        }
        OutGameBean outGameBean = new Gson().fromJson(gameInfo, OutGameBean.class);

        DownloadManager.getInstance().download(AppActivity.instance, outGameBean.getDownload_url(), outGameBean.getAppid(), outGameBean.getTitle(), new DownloadManager.DownloadListener() {
            @Override
            public void onProgress(float progress) {
                // Progress goes to the page as a JSON string with appid and percent. A NaN or
                // infinite progress makes put throw, which leaves prog empty, but the page call is
                // still made.
                JSONObject jsonObject = new JSONObject();
                String prog = "";
                try {
                    jsonObject.put("appid", outGameBean.getAppid());
                    jsonObject.put("percent", progress);
                    prog = jsonObject.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                WebViewManager.getInstance().evaluateJs("xm_jsbridge_downloadprogress('" + prog + "')");
            }

            @Override
            public void onComplete(File file) {
                // A finished download is passed straight to installApk by its absolute path.
                DownloadManager.getInstance().installApk(AppActivity.instance, file.getAbsolutePath());
            }
        });
    }

    public static void xm_jsbridge_jumpotherapp(String gameInfo) {
        AppLog.debug("jumpOtherApp: " + gameInfo);
        OutGameBean outGameBean = new Gson().fromJson(gameInfo, OutGameBean.class);

        // appid is used as a package name. getLaunchIntentForPackage returns null when that
        // package is not installed or has no launcher entry, which selects the fail callback.
        Intent intent = AppActivity.instance.getPackageManager().getLaunchIntentForPackage(outGameBean.getAppid());
        if (intent != null) {
            AppActivity.instance.startActivity(intent);
            WebViewManager.getInstance().evaluateJs("xm_jsbridge_jumpothersuc('" + outGameBean.getAppid() + "')");
        } else {
            AppLog.debug("jumpOtherApp " + gameInfo + " error:  intent == null");
            WebViewManager.getInstance().evaluateJs("xm_jsbridge_jumpotherfail('" + outGameBean.getAppid() + "')");
        }
    }

    public static void xm_jsbridge_loadrewardvideoad(String param) {
        mHandler.post(() -> {
            AppLog.debug("xm_jsbridge_loadrewardvideoad --> " + param);
            try {
                // Expects an object with an id key, like the other ad loaders.
                JSONObject jsonObject = new JSONObject(param);
                String id = jsonObject.getString("id");
                AdManager.getInstance().loadRewardVideoAd(id);
            } catch (JSONException e) {
                AppLog.error("xm_jsbridge_loadrewardvideoad message error  " + e.getMessage());
            }
        });

    }

    public static void xm_jsbridge_showrewardvideo(String param) {
        mHandler.post(() -> {
            AppLog.debug("xm_jsbridge_showrewardvideo --> " + param);
            try {
                // id, wait and ecpm are all required, and a missing key or a value org.json cannot
                // coerce aborts before showRewardVideoAd. getBoolean also accepts the strings true
                // and false, and getDouble accepts numeric strings.
                JSONObject jsonObject = new JSONObject(param);
                String id = jsonObject.getString("id");
                boolean needWait = jsonObject.getBoolean("wait");
                double ecpm = jsonObject.getDouble("ecpm");
                AdManager.getInstance().showRewardVideoAd(id, needWait, ecpm);
            } catch (JSONException e) {
                AppLog.error("xm_jsbridge_showrewardvideo message error  " + e.getMessage());
            }
        });
    }


    public static String xm_jsbridge_getrewardloadedinfo() {
        // Synchronous and not posted: returns AdManager's loaded-info object in string form on the
        // caller's thread.
        AppLog.debug("xm_jsbridge_getrewardloadedinfo: ");
        return AdManager.getInstance().getRewardLoadedInfo().toString();
    }

    public static String xm_jsbridge_getdownloadapkinfo(String begintime) {
        AppLog.debug("xm_jsbridge_getdownloadapkinfo: begintime: " + begintime);
        // begintime is parsed with Long.valueOf, so null, empty or non-numeric text throws
        // NumberFormatException, which this method does not catch. Valid input yields
        // DownloadInfoUtil's JSON as a string.
        JSONObject object = DownloadInfoUtil.getDownloadApkInfo(AppActivity.instance, Long.valueOf(begintime));
        return object.toString();
    }
    //endregion

    //region [ HTML5 JS Bridge ]


    public static void xm_jsbridge_callbridge(String arg) {
        mHandler.post(() -> {
            try {
                AppLog.info("xm_jsbridge_callbridge message:" + arg);
                JSONObject jsonObject = new JSONObject(arg);
                // getString throws when cmd is absent; that case lands in the catch and is logged.
                if (jsonObject.getString("cmd").equals("realName") && jsonObject.has("param")) {
                    String isattestation = jsonObject.getString("param");
                }
            } catch (JSONException e) {
                AppLog.error("xm_jsbridge_callbridge message error  " + e);
            }
        });
    }

    public static String xm_jsbridge_callbridgedirect(String arg) {
        AppLog.debug("callbridgedirect: " + arg);
        try {
            // Returns cmd only when it is handled, here cashverify. That case opens CaptchaDialog
            // on the main thread while the method returns at once. Any other cmd, or a parse
            // failure, returns an empty string.
            JSONObject jsonObject = new JSONObject(arg);
            String cmd = jsonObject.getString("cmd");
            if (cmd.equals("cashverify")) {
                mHandler.post(() -> new CaptchaDialog(AppActivity.instance).show());
                return cmd;
            }
        } catch (JSONException e) {
            AppLog.error("xm_jsbridge_callbridge message error  " + e);
        }
        return "";
    }

    //region [ 联运多包模式 ]

    public static void xm_jsbridge_checkappinstall(String message) {
        // Expects an index and a comma-separated pkgnamelist; index names the reply callback, and
        // -1 means no reply is sent. For example, with index 2 and a.b,c.d where only a.b is
        // installed, xm_jsbridge_checkappinstallcomplete_2 receives JSON mapping a.b to true and
        // c.d to false, in HashMap key order.
        AppLog.debug("checkappinstall2->" + message);
        int index;
        String pkgnamelist;
        try {
            JSONObject jsonObject = new JSONObject(message);
             index = jsonObject.getInt("index");
             pkgnamelist = jsonObject.getString("pkgnamelist");
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        if (index == -1 || pkgnamelist == null) {
            return;
        }

        // split drops trailing empty strings, so a list of only commas yields no names and no
        // reply is sent; duplicate names collapse into one map entry.
        String[] pkgs = pkgnamelist.split(",");
        Map<String, Boolean> resultMap = new HashMap<>();
        for (String pkg : pkgs) {

            PackageInfo packageInfo = null;
            try {
                // Runs on the caller's thread. A NameNotFoundException leaves packageInfo null,
                // which records the package as not installed.
                packageInfo = AppActivity.instance.getPackageManager().getPackageInfo(pkg, 0);
            } catch (PackageManager.NameNotFoundException e) {
                AppLog.info("xm_jsbridge_checkappinstall->未安装该包:" + pkg);

            }
            resultMap.put(pkg, packageInfo != null);
        }

        if (resultMap.size() != 0) {
            AppLog.debug(resultMap.toString());
            JSONObject param = new JSONObject();

            for (Map.Entry<String, Boolean> entity : resultMap.entrySet()) {
                try {
                    param.put(entity.getKey(), entity.getValue());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            WebViewManager.getInstance().evaluateJs("xm_jsbridge_checkappinstallcomplete_" + index + "('" + param + "')");
        }
    }

    public static String xm_jsbridge_getPackInfo(String pkgName) {
        AppLog.debug("xm_jsbridge_getPackInfo->" + pkgName);
        JSONObject packInfo = new JSONObject();
        String resultJson = "";
        try {
            // A null or empty name falls back to this app's own package. An unknown package makes
            // the method return resultJson unchanged from its initial value.
            if (pkgName == null || pkgName.equals("")) {
                pkgName = AppActivity.instance.getPackageName();
            }

            PackageInfo packageInfo = AppActivity.instance.getPackageManager().getPackageInfo(pkgName, 0);
            packInfo.put("packageName", packageInfo.packageName);
            packInfo.put("versionCode", packageInfo.versionCode);
            packInfo.put("versionName", packageInfo.versionName);
            resultJson = packInfo.toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return resultJson;
    }


    //endregion


    public static void xm_jsbridge_loadbannerad(String param) {
        // Banner and express loaders share the id-only JSON contract, and parse errors are only
        // logged.
        mHandler.post(() -> {
            AppLog.info("xm_jsbridge_loadbannerad --> " + param);
            try {
                JSONObject jsonObject = new JSONObject(param);
                AdManager.getInstance().loadBannerAd(jsonObject.getString("id"));
            } catch (JSONException e) {
                AppLog.info("xm_jsbridge_loadbannerad error--> " + e.getMessage());
            }
        });
    }

    public static void xm_jsbridge_showbannerad(String param) {
        mHandler.post(() -> {
            AppLog.info("xm_jsbridge_showbannerad --> " + param);
            try {
                JSONObject jsonObject = new JSONObject(param);
                AdManager.getInstance().showBannerAd(jsonObject.getString("id"));
            } catch (JSONException e) {
                AppLog.error("xm_jsbridge_showbannerad --> error  " + e.getMessage());
            }
        });
    }

    public static void xm_jsbridge_closebannerad(String param) {
        mHandler.post(() -> {
            AppLog.info("xm_jsbridge_closebannerad --> " + param);
            // Closing takes no id; param is only logged.
            AdManager.getInstance().closeBannerAd();
        });
    }

    public static void xm_jsbridge_loadexpressad(String param) {
        mHandler.post(() -> {
            AppLog.info("xm_jsbridge_loadexpressad --> " + param);
            try {
                JSONObject jsonObject = new JSONObject(param);
                AdManager.getInstance().loadExpressAd(jsonObject.getString("id"));
            } catch (JSONException e) {
                AppLog.info("xm_jsbridge_loadexpressad error--> " + e.getMessage());
            }
        });
    }

    public static void xm_jsbridge_showexpressad(String param) {
        mHandler.post(() -> {
            AppLog.info("xm_jsbridge_showexpressad --> " + param);
            try {
                JSONObject jsonObject = new JSONObject(param);
                // Also requires an integer top, passed along with the id. getInt truncates a
                // fractional number, so 12.7 becomes 12.
                AdManager.getInstance().showExpressAd(jsonObject.getString("id"), jsonObject.getInt("top"));
            } catch (JSONException e) {
                AppLog.error("xm_jsbridge_showexpressad --> error  " + e.getMessage());
            }
        });
    }

    public static void xm_jsbridge_closeexpressad(String param) {
        mHandler.post(() -> {
            AppLog.info("xm_jsbridge_closeexpressad --> " + param);
            AdManager.getInstance().closeExpressAd();
        });
    }


    public static void xm_jsbridge_reportCashSafeData() {
        // Not posted: the cash report runs on the caller's thread.
        SafeQueryManager.getInstance().reportWithCash();
    }

    /**
     * 打开用户协议(1)或隐私政策(2)
     */
    public static void xm_jsbridge_openAgreement(String type){
        mHandler.post(() -> {
            // Only 1 opens the agreement page and only 2 opens the policy page; any other value
            // does nothing.
            AppLog.debug("xm_jsbridge_openAgreement:" + type);
            if (type.equals("1")) {
                FunctionEntrance.launchAgreementPage(AppActivity.instance);
            } else if (type.equals("2")) {
                FunctionEntrance.launchPolicyPage(AppActivity.instance);
            }
        });

    }


    public static void xm_jsbridge_reportEvent_ShenCe(String eventName, String eventProp) {
        mHandler.post(() -> {
            try {
                // A null or empty eventProp sends the event with null properties. Invalid JSON is
                // logged and the event is still sent with null properties, so a bad payload never
                // drops the event.
                if (!TextUtils.isEmpty(eventProp)) {
                    StatisticsReporter.trackEvent(eventName, new JSONObject(eventProp));
                } else {
                    StatisticsReporter.trackEvent(eventName, null);
                }
            } catch (JSONException e) {
                AppLog.error("xm_jsbridge_reportEvent: eventProp JSON解析失败" + e.getMessage());
                StatisticsReporter.trackEvent(eventName, null);
            }
        });
    }

    /**
     * 不做任何处理
     */
    public static void xm_jsbridge_reportEvent(String eventId, String eventProp, String extraData) {
        mHandler.post(() -> {
        });
    }


    /**
     * 震动,值1,2,3
     */
    public static void xm_jsbridge_vibrate(String message) {
        // Not posted. A value of 1 vibrates for 300 ms and 2 for 1000 ms. Anything else plays the
        // pattern {1000, 1000, 1000}, read as wait 1 s, vibrate 1 s, pause 1 s, where repeat index
        // -1 means the pattern plays once.
        AppLog.error("vibrate:" + message);
        Vibrator vibrator = (Vibrator) AppActivity.instance.getSystemService(AppActivity.VIBRATOR_SERVICE);
        if (message.equals("1")) {
            vibrator.vibrate(300);
        } else if (message.equals("2")) {
            vibrator.vibrate(1000);
        } else {
            vibrator.vibrate(new long[]{1000, 1000, 1000}, -1);
        }
    }
    //endregion
}
