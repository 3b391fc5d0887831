// Stand-in for the ad SDK's WeChat authorization result.
package com.xmiles.sceneadsdk.base.beans.wx;

public class WxLoginResult {
    private final boolean success;
    private final String code;
    private final String errMsg;

    public WxLoginResult(boolean success, String code, String errMsg) {
        this.success = success;
        this.code = code;
        this.errMsg = errMsg;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getErrMsg() {
        return errMsg;
    }
}
