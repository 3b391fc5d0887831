/*
 * Thin forwarders to the ad SDK's track method. trackEvent, reportEvent and report do the same
 * thing and pass the name and properties unchanged.
 */
package unnamed;

import com.xmiles.sceneadsdk.adcore.core.SceneAdSdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 统计上报，事件交给广告 SDK
 */
public class StatisticsReporter {

    /**
     * Wraps one string as {"value": value}, as AdManager does with the reward video ecpm, then
     * tracks it under key.
     */
    public static void trackValue(String key, String value) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("value", value);
        } catch (JSONException e) {
            AppLog.error("trackValue: " + e.getMessage());
        }
        SceneAdSdk.track(key, properties);
    }

    public static void trackEvent(String eventName, JSONObject properties) {
        SceneAdSdk.track(eventName, properties);
    }

    public static void reportEvent(String eventName, JSONObject properties) {
        SceneAdSdk.track(eventName, properties);
    }

    public static void report(String eventName, JSONObject properties) {
        SceneAdSdk.track(eventName, properties);
    }
}
