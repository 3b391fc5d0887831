// Stand-in for the ad SDK's WeChat user login result; the sign-in stand-in never sends one.
package com.xmiles.sceneadsdk.base.beans.wx;

public class WxUserLoginResult {
}
