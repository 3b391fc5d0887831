/*
 * Static settings shared across the app and read at the moment of use: WebViewManager loads
 * hotUpdateUrl and calls forceConfigUrl and gameServerUrl with gameId, and AdManager.init passes
 * gdtAppId, csjAppId and ksAppId. All of them must be set before those calls run.
 */
package com.quavonex.hongbao.def;

/**
 * 游戏配置参数，启动时由 AppConfig.json 填充
 */
public class GameDef {
    public static String gameId = "";
    public static String wxAppId = "";
    public static String wxAppSecret = "";
    public static String packageName = "";
    public static String forceConfigUrl = "";
    public static String hotUpdateUrl = "";
    public static String gameServerUrl = "";
    public static String peopleId = "";
    public static String ak = "";
    public static String sk = "";
    public static boolean isGroupPackages;
    public static String buglyid = "";
    public static String gdtAppId = "";
    public static String csjAppId = "";
    public static String ksAppId = "";
}
