/*
 * Sets up process-wide services at startup. MultiDex is installed in attachBaseContext. onCreate
 * then builds the shared OkHttp client, loads the bundled AppConfig.json asset into GameDef's
 * static fields, initializes the ad manager and finally sets up crash reporting. GameDef is the
 * state these steps share, and configuration failures are only logged, so later steps run with
 * whatever values GameDef already held.
 */
package com.quavonex.hongbao;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Build;

import androidx.multidex.MultiDex;

import com.tencent.bugly.crashreport.CrashReport;
import com.quavonex.hongbao.def.GameDef;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.HttpUtil;
import unnamed.AppLog;
import unnamed.HttpInterceptor;
import unnamed.StreamUtil;
import unnamed.AdManager;

public class QuavonexApplication extends Application {


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installs the secondary dex files as soon as the base context exists, so classes outside
        // the primary dex can load during onCreate.
        MultiDex.install(this);
    }



    private void initBugly() {

        // Device model, channel, version and package are set before initCrashReport, with
        // GameDef.gameId as the channel. A failed package lookup only leaves the version unset,
        // and the final false turns debug mode off.
        CrashReport.setDeviceModel(this, Build.MODEL);
        CrashReport.setAppChannel(this, GameDef.gameId);
        try {
            PackageInfo pkg = getPackageManager().getPackageInfo(getPackageName(), 0);
            CrashReport.setAppVersion(this, pkg.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        CrashReport.setAppPackage(this, getPackageName());
        CrashReport.initCrashReport(this, GameDef.buglyid, false);
    }

    /**
     * 初始化配置参数
     */
    private void initConfig() {

        AssetManager assetManager = getAssets();
        JSONObject appConfigJson = null;
        try {
            // A missing asset or malformed JSON leaves appConfigJson null, so the whole assignment
            // block below is skipped.
            appConfigJson = new JSONObject(StreamUtil.readToString(assetManager.open("AppConfig.json")));
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (appConfigJson != null) {
            // getString throws at the first missing key, so later fields stay unassigned while
            // earlier ones keep their new values. For example, if packageName is absent, gameId
            // and wxAppId are set but forceConfigUrl through buglyid are not. wxSecret is read
            // with optString, so its absence never stops the sequence.
            try {
                GameDef.gameId = appConfigJson.getString("gameId");
                GameDef.wxAppId = appConfigJson.getString("wxAppId");
                GameDef.wxAppSecret = appConfigJson.optString("wxSecret");
                GameDef.packageName = appConfigJson.getString("packageName");
                GameDef.forceConfigUrl =
                        appConfigJson.getString("forceConfigUrl");
                GameDef.hotUpdateUrl =
                        appConfigJson.getString("hotUpdateUrl");
                GameDef.gameServerUrl =
                        appConfigJson.getString("gameServerUrl");
                GameDef.peopleId =
                        appConfigJson.getString("peopleConfigId");
                GameDef.ak = appConfigJson.getString("ak");
                GameDef.sk = appConfigJson.getString("sk");
                GameDef.isGroupPackages = appConfigJson.getBoolean("isGroupPackages");
                GameDef.buglyid = appConfigJson.getString("buglyid");

            } catch (JSONException e) {
                AppLog.error("QuavonexApplication：" + e.getMessage());
            }

            try{
                // A separate try keeps the ad platform ids independent of the block above, though
                // a missing gdtAppId still skips csjAppId and ksAppId.
                GameDef.gdtAppId = appConfigJson.getString("gdtAppId");
                GameDef.csjAppId = appConfigJson.getString("csjAppId");
                GameDef.ksAppId = appConfigJson.getString("ksAppId");
            } catch (JSONException e) {
                AppLog.error("QuavonexApplication：" + e.getMessage());
            }
        }

    }

    private void initHttpUtil() {
        // 10 * 1000 ms gives 10-second connect and read timeouts, and every request passes through
        // HttpInterceptor, which logs to AppLog.httpLogger.
        HttpUtil.setClient(new OkHttpClient.Builder()
                .addInterceptor(new HttpInterceptor(AppLog.httpLogger))
                .connectTimeout(10 * 1000, TimeUnit.MILLISECONDS)
                .readTimeout(10 * 1000, TimeUnit.MILLISECONDS)
                .build());
    }

    private void initQuavonexSdk() {
        AdManager.getInstance().init(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initHttpUtil();
        initConfig(); //需要从配置文件中读取参数，初始化
        initQuavonexSdk();
        // Kept after initConfig because it reads gameId and buglyid from GameDef. buglyid is the
        // last key in the first config block, so any earlier missing key leaves it unset here.
        initBugly();

    }

}
