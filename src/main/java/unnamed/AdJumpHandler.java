/*
 * Abstract callback that receives a clicked ad's JSON and returns a boolean result. A
 * CommonAdJumpHandler is passed to the ad SDK in AdManager.init.
 */
package unnamed;

import android.content.Context;

/**
 * 直投广告被点击时由广告 SDK 调用
 */
public abstract class AdJumpHandler {
    public abstract boolean handleAdJson(Context context, String adJson);
}
