/*
 * Asks a risk service for indicator values about this device and turns each value into a
 * statistics event, and runs a separate alliance check that either opens an update screen or sends
 * the player into the game. queryIndicators signs and posts a code list, keeps the results in a
 * shared list and hands each one to uploadData, which maps its code to event fields. The
 * reportWith* methods are fixed code sets, and only reportWithLogin sets eventSign. queryShuMeng
 * ends in exitH5Login on every outcome but one, and that call sets mExitFlag.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavonex.hongbao.AppActivity;
import com.quavonex.hongbao.def.GameDef;
import com.quavonex.hongbao.def.ReportDef;
import com.quavonex.hongbao.def.SafeQueryBean;
import com.quavonex.hongbao.def.SafeQureyResultBean;
import com.quavonex.hongbao.def.ShuMengBean;
import com.quavonex.hongbao.def.VersionConfig;
import com.quavonex.hongbao.view.UpdateActivity;
import com.xmiles.sceneadsdk.adcore.core.SceneAdSdk;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.MediaType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 风控上报
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class SafeQueryManager {

    // Created on the first getInstance call and reused afterwards.
    private static SafeQueryManager instance;
    // Starts false and is only set to true, by exitH5Login; isExitH5 exposes it.
    private boolean mExitFlag;
    // Holds at most the latest result per indicator code once mergeList runs, but the first usable
    // response replaces it wholesale.
    private List<SafeQureyResultBean> safeQureyResultBeans;
    private String shuMengUrl;
    // Today's cash amount and count, kept across uploadData calls until both are in.
    private String moneyToday = "";
    private String countToday = "";

    private SafeQueryManager() {
        mExitFlag = false;
        // Built once here, so GameDef.gameServerUrl must be set before the first getInstance call.
        shuMengUrl = GameDef.gameServerUrl + "security/alliance";
        safeQureyResultBeans = new ArrayList<>();
    }

    public static SafeQueryManager getInstance() {
        if (instance == null) {
            instance = new SafeQueryManager();
        }
        return instance;
    }

    private void exitH5Login() {
        // The flag is set before entering the game, so isExitH5 already reads true during
        // enterGame.
        mExitFlag = true;
        WebViewManager.getInstance().enterGame();
    }

    private void uploadData(SafeQureyResultBean queryBean, boolean eventSign) {
        JSONObject mJsonObject;
        try {
            // An empty value reports nothing, and it also leaves moneyToday and countToday
            // untouched, so no average is attempted on this call.
            if (TextUtils.isEmpty(queryBean.getIndicatorValue())) {
                return;
            }
            mJsonObject = new JSONObject();
            // Codes 11002, 12013 and 11014, and 22007 once 22006 is in, parse their value with
            // Integer.valueOf, so for them the value must be a decimal integer string.
            switch (queryBean.getIndicatorCode()) {
                case "11002":
                    if (!TextUtils.isEmpty(queryBean.getIndicatorValue()) && eventSign) {
                        // With eventSign the flag is always sent as "true" or "false"; without it,
                        // only "true" is sent. Value "12" with eventSign false sends
                        // danger_user_gyroscope "true" and danger_video_count "12"; value "7"
                        // sends only danger_video_count.
                        boolean danger_user_gyroscope = Integer.valueOf(queryBean.getIndicatorValue()) >= 10;
                        mJsonObject.put("danger_user_gyroscope", danger_user_gyroscope + "");
                    } else {
                        if (Integer.valueOf(queryBean.getIndicatorValue()) >= 10) {
                            mJsonObject.put("danger_user_gyroscope", "true");
                        }
                    }
                    if (!TextUtils.isEmpty(queryBean.getIndicatorValue()) && Integer.valueOf(queryBean.getIndicatorValue()) >= 5) {
                        mJsonObject.put("danger_video_count", queryBean.getIndicatorValue());
                    }
                    StatisticsReporter.reportEvent("gyroscope", mJsonObject);
                    break;
                //手机是否root
                case "11003":
                    mJsonObject.put("root", queryBean.getIndicatorValue());
                    StatisticsReporter.reportEvent("phone_root", mJsonObject);
                    break;
                case "11004":
                    mJsonObject.put("no_limit", queryBean.getIndicatorValue());
                    StatisticsReporter.reportEvent("phone_no_limit", mJsonObject);
                    break;
                //手机是否开启开发者模式
                case "11005":
                    mJsonObject.put("develop_mode", queryBean.getIndicatorValue());
                    StatisticsReporter.reportEvent("phone_develop_mode", mJsonObject);
                    break;
                //手机是否真实sim卡
                case "11006":
                    mJsonObject.put("sim", queryBean.getIndicatorValue());
                    StatisticsReporter.reportEvent("phone_sim", mJsonObject);
                    break;
                //手机是否是xposed模拟环境
                case "11007":
                    mJsonObject.put("xposed_check", queryBean.getIndicatorValue());
                    StatisticsReporter.reportEvent("xposed", mJsonObject);
                    break;
                case "12013":
                    // Value "3" meets the threshold of 2, so this sends danger_user "true" and
                    // ip_jump_count "3"; value "1" sends only the count.
                    if (!TextUtils.isEmpty(queryBean.getIndicatorValue()) && Integer.valueOf(queryBean.getIndicatorValue()) >= 2) {
                        mJsonObject.put("danger_user", "true");
                    }
                    mJsonObject.put("ip_jump_count", queryBean.getIndicatorValue());
                    StatisticsReporter.reportEvent("ip_check", mJsonObject);
                    break;
                case "11014":
                    // Same pattern as 12013 but with a threshold of 10 and the _LT keys. Value "9"
                    // sends only ip_jump_count_LT "9".
                    if (!TextUtils.isEmpty(queryBean.getIndicatorValue()) && Integer.valueOf(queryBean.getIndicatorValue()) >= 10) {
                        mJsonObject.put("danger_user_LT", "true");
                    }
                    mJsonObject.put("ip_jump_count_LT", queryBean.getIndicatorValue());
                    StatisticsReporter.reportEvent("ip_check_life", mJsonObject);
                    break;
                //是否游戏原包用户
                case "21001":
                    mJsonObject.put("native_user", queryBean.getIndicatorValue());
                    StatisticsReporter.reportEvent("native_user", mJsonObject);
                    break;
                //游戏历史红包金额
                case "21002":
                    mJsonObject.put("total_cash_money", queryBean.getIndicatorValue());
                    // Many codes share the price_releva event name, so a receiver tells them apart
                    // only by the field key placed in the object.
                    StatisticsReporter.reportEvent("price_releva", mJsonObject);
                    break;
                //游戏历史红包数量
                case "21003":
                    mJsonObject.put("total_cash_count", queryBean.getIndicatorValue());
                    StatisticsReporter.reportEvent("price_releva", mJsonObject);
                    break;
                //游戏历史红包平均金额
                case "21004":
                    mJsonObject.put("ave_cash_money", queryBean.getIndicatorValue());
                    StatisticsReporter.reportEvent("price_releva", mJsonObject);
                    break;
                //游戏今日红包金额
                case "22006":
                    // Stored across calls so an average can be computed once the matching count
                    // arrives, in either order.
                    moneyToday = queryBean.getIndicatorValue();
                    mJsonObject.put("total_cash_money_today", queryBean.getIndicatorValue());
                    StatisticsReporter.reportEvent("price_releva", mJsonObject);
                    break;
                //游戏今日红包数量
                case "22007":
                    // Like moneyToday, this stays held until both values have arrived.
                    countToday = queryBean.getIndicatorValue();
                    mJsonObject.put("total_cash_count_today", queryBean.getIndicatorValue());
                    StatisticsReporter.reportEvent("price_releva", mJsonObject);
                    break;
                //今日收益
                case "22008":
                    mJsonObject.put("profit_today", queryBean.getIndicatorValue());
                    StatisticsReporter.reportEvent("price_releva", mJsonObject);
                    break;
                //累计登录
                case "31001":
                    mJsonObject.put("add_up_login", queryBean.getIndicatorValue());
                    StatisticsReporter.reportEvent("price_releva", mJsonObject);
                    break;
                //游戏总体视频单价(历史平均ecpm)
                case "31003":
                    mJsonObject.put("ave_ecpm", queryBean.getIndicatorValue());
                    StatisticsReporter.reportEvent("price_releva", mJsonObject);
                    break;
                //今日游戏总体视频收益
                case "32005":

                    mJsonObject.put("total_video_price_today", queryBean.getIndicatorValue());
                    StatisticsReporter.reportEvent("price_releva", mJsonObject);
                    break;
                //历史总体视频收益
                case "31004":
                    mJsonObject.put("total_video_price_history", queryBean.getIndicatorValue());
                    StatisticsReporter.reportEvent("price_releva", mJsonObject);
                    break;
                //今日累计观看视频数
                case "32002":
                    mJsonObject.put("add_up_video_count_today", queryBean.getIndicatorValue());
                    StatisticsReporter.reportEvent("price_releva", mJsonObject);

                    break;
                //历史累计观看视频数
                case "31006":
                    mJsonObject.put("add_up_video_count_history", queryBean.getIndicatorValue());
                    StatisticsReporter.reportEvent("price_releva", mJsonObject);
                    break;
                case "42001":
                    mJsonObject.put("day_loss_3", queryBean.getIndicatorValue());
                    StatisticsReporter.reportEvent("price_releva", mJsonObject);
                    break;
                case "42002":
                    mJsonObject.put("day_loss_5", queryBean.getIndicatorValue());
                    StatisticsReporter.reportEvent("price_releva", mJsonObject);
                    break;
                case "42003":
                    mJsonObject.put("day_loss_7", queryBean.getIndicatorValue());
                    StatisticsReporter.reportEvent("price_releva", mJsonObject);
                    break;
                //游戏总体用户总收益
                case "42007":
                    mJsonObject.put("user_all_profit", queryBean.getIndicatorValue());
                    StatisticsReporter.reportEvent("price_releva", mJsonObject);
                    break;
                //游戏总体用户纯利润值
                case "42008":
                    mJsonObject.put("user_pure_profit", queryBean.getIndicatorValue());
                    StatisticsReporter.reportEvent("price_releva", mJsonObject);
                    break;
                //游戏总体用户DAU
                case "42009":
                    mJsonObject.put("dau", queryBean.getIndicatorValue());
                    StatisticsReporter.reportEvent("price_releva", mJsonObject);
                    break;
                //系统判定有效视频播放数
                case "2028":
                    mJsonObject.put("user_video_system_sure_count", queryBean.getIndicatorValue());
                    // Click and video codes share the video_releva event name and differ only by
                    // field key.
                    StatisticsReporter.reportEvent("video_releva", mJsonObject);
                    break;
                //点击次数
                case "2030":
                    mJsonObject.put("user_click_count", queryBean.getIndicatorValue());
                    StatisticsReporter.reportEvent("video_releva", mJsonObject);
                    break;
                //点击广告率
                case "2038":
                    mJsonObject.put("user_click_ad_rate", queryBean.getIndicatorValue());
                    StatisticsReporter.reportEvent("video_releva", mJsonObject);
                    break;
                case "2040":
                    mJsonObject.put("user_click_csj_ad_rate", queryBean.getIndicatorValue());
                    StatisticsReporter.reportEvent("video_releva", mJsonObject);
                    break;
                //点击广点通广告率
                case "2042":
                    mJsonObject.put("user_click_gdt_ad_rate", queryBean.getIndicatorValue());
                    StatisticsReporter.reportEvent("video_releva", mJsonObject);
                    break;
                //点击快手广告率
                case "2044":
                    mJsonObject.put("user_click_ks_ad_rate", queryBean.getIndicatorValue());
                    StatisticsReporter.reportEvent("video_releva", mJsonObject);
                    break;
                //今日点击广告率
                case "2049":
                    mJsonObject.put("user_click_ad_rate_today", queryBean.getIndicatorValue());
                    StatisticsReporter.reportEvent("video_releva", mJsonObject);
                    break;
                case "2051":
                    mJsonObject.put("user_click_csj_ad_rate_today", queryBean.getIndicatorValue());
                    StatisticsReporter.reportEvent("video_releva", mJsonObject);
                    break;
                //今日点击广点通广告率
                case "2053":
                    mJsonObject.put("user_click_gdt_ad_rate_today", queryBean.getIndicatorValue());
                    StatisticsReporter.reportEvent("video_releva", mJsonObject);
                    break;
                //今日点击快手广告率
                case "2055":
                    mJsonObject.put("user_click_ks_ad_rate_today", queryBean.getIndicatorValue());
                    StatisticsReporter.reportEvent("video_releva", mJsonObject);
                    break;

            }
            // The object still holds this call's own field, so the average is reported together
            // with it. With 22006 "30" then 22007 "4", the second call reports
            // total_cash_count_today and then reports again with ave_cash_money_today 7.5 added.
            if (!TextUtils.isEmpty(moneyToday) && !TextUtils.isEmpty(countToday)) {
                // Float divided by int gives a float. A count of "0" yields Infinity, which
                // JSONObject.put rejects with a JSONException caught below.
                float ave_cash_money_today = Float.valueOf(moneyToday) / Integer.valueOf(countToday);
                // Both are cleared before the put, so a failed put still stops a pair from being
                // reused, and the next average needs a fresh money and count.
                moneyToday = countToday = "";
                mJsonObject.put("ave_cash_money_today", ave_cash_money_today);
                StatisticsReporter.reportEvent("price_releva", mJsonObject);
            }


        } catch (JSONException e) {
            AppLog.error(e.getMessage());
        }
    }

    // 按指标编码逐项更新，新编码追加
    private void mergeList(List<SafeQureyResultBean> results) {
        // Held entries with a matching code are overwritten and codes not yet held are added, so no
        // held code is dropped. Held {A, B} with results {B', C} becomes {A, B', C}.
        for (SafeQureyResultBean result : results) {
            boolean held = false;
            for (int i = 0; i < safeQureyResultBeans.size(); i++) {
                // The inner loop does not stop at the first match, so every held copy of a code is
                // overwritten.
                if (result.getIndicatorCode().equals(safeQureyResultBeans.get(i).getIndicatorCode())) {
                    safeQureyResultBeans.set(i, result);
                    held = true;
                }
            }
            if (!held) {
                safeQureyResultBeans.add(result);
            }
        }
    }

    /**
     * 数盟接口
     *
     * @param context
     */
    public void queryShuMeng(final Context context) {
        AppLog.debug(shuMengUrl);
        // A GET with gameId and deviceId as query parameters. The callback decides whether the
        // player enters the game.
        GetRequestBuilder getRequest = (GetRequestBuilder) HttpUtil.get().url(shuMengUrl);
        // 添加参数
        getRequest.addParam("gameId", GameDef.gameId);
        getRequest.addParam("deviceId", SceneAdSdk.getDeviceId(context));
        getRequest.build().execute(new ResponseCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                AppLog.debug("数盟 onError:" + e.getMessage());
                // A network failure sends the player straight into the game.
                exitH5Login();
            }

            @Override
            public void onResponse(String response, int id) {
                AppLog.debug("数盟 onResponse:" + response);
                ShuMengBean shuMengBean = new Gson().fromJson(response, ShuMengBean.class);
                // The player counts as risky only when the code is 0 and the first data entry's
                // value is not "0". This reads get(0), so a zero-code response is expected to
                // carry at least one entry.
                if (shuMengBean != null && shuMengBean.getCode() != null && shuMengBean.getCode() == 0 &&
                        !shuMengBean.getData().get(0).getIndicatorValue().equals("0")) {
                    AppLog.error("风险用户给我出去 O(∩_∩)O~");
                    try {
                        // The switch must be present and exactly "1", and out_game_config must
                        // also be present. Missing either one lets the player into the game.
                        if (WebViewManager.getInstance().getGameConfig().has("shumeng_switch")
                                && WebViewManager.getInstance().getGameConfig().getString("shumeng_switch").equals("1")
                                && WebViewManager.getInstance().getGameConfig().has("out_game_config")) {

                            try {
                                String configJson = WebViewManager.getInstance().getGameConfig().getString("out_game_config");
                                VersionConfig versionConfig = new Gson().fromJson(configJson, VersionConfig.class);
                                AppLog.error(versionConfig.toString());
                                // This is the only path that does not call exitH5Login, so
                                // mExitFlag keeps whatever value it already had.
                                context.startActivity(new Intent(context, UpdateActivity.class).putExtra(IntentKeys.EXTRA_VERSION_CONFIG, versionConfig));
                            } catch (JSONException e) {
                                AppLog.error("json配置错误：" + e.getMessage());
                                exitH5Login();
                            }
                        } else {
                            AppLog.error("由于没有配置导出游戏，放你进游戏！");
                            exitH5Login();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        exitH5Login();
                    }
                } else {
                    exitH5Login();
                }

                // Runs separately from the branch above, so the result is reported whether the
                // player went to UpdateActivity or into the game. Value "3" sends shumeng_result
                // "true" and shumeng_reason "3"; value "0" sends "false" with no reason.
                if (shuMengBean != null && shuMengBean.getCode() != null && shuMengBean.getCode() == 0) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("shumeng_result", (!shuMengBean.getData().get(0).getIndicatorValue().equals("0")) + "");
                        if (!shuMengBean.getData().get(0).getIndicatorValue().equals("0")) {
                            jsonObject.put("shumeng_reason", shuMengBean.getData().get(0).getIndicatorValue());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    StatisticsReporter.report(ReportDef.REPORT_SHUMENG, jsonObject);
                }

            }
        });
    }

    // Returns the held list itself, not a copy. Adopting the first usable response in
    // queryIndicators swaps the field, so a reference taken before that no longer follows updates.
    public List<SafeQureyResultBean> getQueryResults() {
        return safeQureyResultBeans;
    }

    // True once exitH5Login has run on this instance.
    public boolean isExitH5() {
        return mExitFlag;
    }

    public void reportWithCash() {
        AppLog.debug("reportWithCash");
        // Cash, profit and click-rate codes, including both 22006 and 22007 so one response can
        // produce the daily average. 21004 is requested here but not at login.
        queryIndicators(new String[]{"21002", "21003", "21004", "22006", "22007", "22008", "31003", "32005",
                        "31004", "32002", "31006", "42007", "42008","2028", "2030", "2038", "2040", "2042", "2044",
                "2049", "2051", "2053", "2055"},
                false
        );
    }

    public void reportWithEvent() {
        // Device and network checks plus 21001. Since eventSign is false, 11002 sends
        // danger_user_gyroscope only when it is true.
        String[] codes = {"11002", "11003", "11004", "11005", "11006", "11007", "12013", "11014", "21001"};
        AppLog.debug("reportWithEvent");
        queryIndicators(codes, false);
    }

    public void reportWithLogin() {
        String[] codes = {"11002", "11003", "11004", "11005", "11006", "11007", "12013", "11014", "21001",
                "21002", "21003", "22006", "22007", "22008", "31001", "31003", "31004",
                "32005", "32002", "31006", "42001", "42002", "42003", "42007", "42008", "42009",
                "2028", "2030", "2038", "2040", "2042", "2044", "2049", "2051", "2053", "2055"
        };
        AppLog.debug("reportWithLogin");
        // The widest set and the only caller passing eventSign true. It alone requests 31001,
        // 42001 to 42003 and 42009, and it omits 21004.
        queryIndicators(codes, true);
    }

    public void reportWithVideoEnd() {
        AppLog.debug("reportWithVideoEnd");
        // Profit, video and click codes only. Without 22006 and 22007 this set produces no daily
        // average by itself, though it can complete a pair left half-filled earlier.
        queryIndicators(new String[]{"22008", "31003",
                        "32005", "31004", "32002", "31006", "42007", "42008", "2028", "2030", "2038", "2040", "2042", "2044", "2049", "2051", "2053", "2055"},
                false);
    }

    public void queryIndicators(String[] codes, boolean eventSign) {
        // The same timestamp goes into the signed string and into the request body, so both must
        // come from this one value. Game id 7, device d and time 1000 sign
        // "prdId=7&deviceId=d&timestamp=1000".
        Long timestamp = System.currentTimeMillis();
        // Reads the device id through AppActivity.instance, so that must be set before any
        // reportWith* call.
        String deviceId = SceneAdSdk.getDeviceId(AppActivity.instance);
        SafeQueryBean queryBean = new SafeQueryBean();
        // The key ak travels openly and sk only signs. Arguments go in the order ak, device id,
        // codes, game id, signature, timestamp.
        queryBean.setData(new SafeQueryBean.DataDTO(GameDef.ak, deviceId,
                codes, GameDef.gameId, StreamUtil.sign(GameDef.sk, "prdId=" + GameDef.gameId + "&deviceId=" + deviceId + "&timestamp=" + timestamp)
                , timestamp));
        String requestBody = new Gson().toJson(queryBean);
        //请求接口
        String url = "https://api.risk-query.example/commerce_developer_service/api/indicator/queryIndicator";
        AppLog.debug("风控查询参数:" + requestBody);
        PostStringRequestBuilder postRequest = (PostStringRequestBuilder) HttpUtil.postString().url(url);
        postRequest.content(requestBody);
        postRequest.mediaType(MediaType.parse("application/json; charset=utf-8"));
        postRequest.build().execute(new ResponseCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // A failure only logs, so the held list and moneyToday and countToday stay as they
                // were.
                AppLog.error("风控查询失败:" + e.getMessage());

            }

            @Override
            public void onResponse(String response, int id) {
                AppLog.debug("风控查询result:" + response);
                try {
                    JSONObject responseJson = new JSONObject(response);
                    // Both code 0 and success true are required; any other response is dropped
                    // without a log beyond the debug line above.
                    if (responseJson.has("code") && responseJson.getInt("code") == 0
                            && responseJson.has("success") && responseJson.getBoolean("success")) {
                        // getString returns the data array as JSON text, which Gson then parses
                        // into a list of result beans.
                        String result = responseJson.getString("data");
                        Type listType = new TypeToken<ArrayList<SafeQureyResultBean>>() {
                        }.getType();
                        List<SafeQureyResultBean> results = new Gson().fromJson(result, listType);
                        // A null or empty held list takes the response list as-is, so a null
                        // response list leaves the field null until a later response replaces it.
                        if (safeQureyResultBeans == null || safeQureyResultBeans.size() == 0) {
                            safeQureyResultBeans = results;
                        } else {
                            mergeList(results);
                        }
                        // Every returned result is reported.
                        if (results != null && results.size() > 0) {
                            for (SafeQureyResultBean queryBean : results) {
                                // Results are reported in response order with the caller's
                                // eventSign, and moneyToday and countToday can pair across this
                                // loop.
                                uploadData(queryBean, eventSign);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }
}
