// Stand-in for the ad SDK's WeChat sign-in callback.
package com.xmiles.sceneadsdk.base.beans.wx;

public interface IWxCallback {
    void loginCallback(WxUserLoginResult result);

    void onWxLoginAuthorizeResult(WxLoginResult result);
}
