/*
 * Drives the static NativeBridge entry points that the web client calls and checks what they
 * visibly do. The effects checked are scripts evaluated back into the WebView, toasts, the
 * clipboard, started intents, vibration, dialogs, log lines and HTTP requests reaching the mock
 * server. Most tests call launchReady first, because scripts are held until the client reports
 * ready. They call idle after a bridge call, because the work is posted to the main looper.
 */
package com.quavonex.hongbao.bridge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quavonex.hongbao.LaunchedApp;
import com.quavonex.hongbao.R;
import com.quavonex.hongbao.view.CaptchaDialog;

import java.time.Duration;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.WebViewManager;

public class NativeBridgeTest extends LaunchedApp {

    @Test
    public void scriptsWaitForTheClientAndThenRunInOrder() {
        // Plain launch, not launchReady, so the client has not reported ready yet.
        launch();
        WebViewManager.getInstance().evaluateJs("a()");
        WebViewManager.getInstance().evaluateJs("b()");
        idle();
        // Nothing runs before the ready signal; both scripts stay queued.
        assertTrue(scripts().isEmpty());

        NativeBridge.xm_nativebridge_clientready();
        idle();
        assertEquals(Arrays.asList("a()", "b()"), scripts());
        WebView webView = find(activity.getWindow().getDecorView(), WebView.class, null);
        // The last script reaches the real WebView, not only the log.
        assertEquals("b()", shadowOf(webView).getLastEvaluatedJavascript());
    }

    @Test
    public void userConfigIsFetchedOnceAndSentOnEveryCall() throws Exception {
        answer("/user/config", "{\"coin\":1}");
        launchReady();
        NativeBridge.xm_jsbridge_getUserConfig();
        // The first call fetches over HTTP, so it waits on the server thread. The second is
        // answered from the cached config, which is why idle is enough and why the request count
        // stays at two.
        waitUntil(() -> scripts().size() == 1);
        NativeBridge.xm_jsbridge_getUserConfig();
        idle();

        String sent = "xm_jsbridge_userconfig('{\"coin\":1}')";
        assertEquals(Arrays.asList(sent, sent), scripts());
        // The game config request made during launch comes first, then the single user config
        // request.
        assertEquals("/game/config?gameId=hongbao", server.takeRequest().getPath());
        assertEquals("/user/config?gameId=hongbao&deviceId=" + DEVICE_ID, server.takeRequest().getPath());
        assertEquals(2, server.getRequestCount());
    }

    @Test
    public void weChatLoginFailsWithoutTheAppAndCompletesWithIt() throws Exception {
        launchReady();
        // Empty argument; the outcome depends only on whether the package com.tencent.mm is
        // installed.
        NativeBridge.xm_jsbridge_loginplatform("");
        idle();
        assertEquals("微信授权失败：未安装微信", ShadowToast.getTextOfLatestToast());
        assertTrue(logged("track wx_sign_fail {\"value\":\"未安装微信\"}"));

        installApp("com.tencent.mm");
        NativeBridge.xm_jsbridge_loginplatform("");
        idle();
        assertTrue(scripts().get(0).startsWith("xm_jsbridge_logincomplete('{\"success\":true,\"code\":\""));
        // The risk check follows the login: the ShuMeng query and the login report.
        waitUntil(() -> server.getRequestCount() == 3);
        server.takeRequest();
        assertTrue(server.takeRequest().getPath().startsWith("/security/alliance?gameId=hongbao"));
        assertEquals("/commerce_developer_service/api/indicator/queryIndicator", server.takeRequest().getPath());
    }

    @Test
    public void clipboardTakesTheTextAndTheClientHearsSuccess() {
        launchReady();
        NativeBridge.xm_jsbridge_setclipboarddata("abc");
        idle();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("abc", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // The client hears success first and then complete.
        assertEquals(Arrays.asList("xm_jsbridge_clipback('success')", "xm_jsbridge_clipback('complete')"), scripts());
    }

    @Test
    public void toastsShowAndTheCustomOneRepeatsThenHides() {
        launchReady();
        NativeBridge.xm_jsbridge_showtoast("hi");
        idle();
        assertEquals("hi", ShadowToast.getTextOfLatestToast());

        NativeBridge.xm_jsbridge_showCustomtoast("标题", "描述");
        idle();
        Toast toast = ShadowToast.getLatestToast();
        assertEquals("标题", ((TextView) toast.getView().findViewById(R.id.tv_title)).getText().toString());
        assertEquals("描述", ((TextView) toast.getView().findViewById(R.id.tv_des)).getText().toString());
        // The custom toast is shown once more after about 3.5 s and cancelled after about 7 s.
        // idleFor advances the fake clock so these delayed posts fire.
        int shown = ShadowToast.shownToastCount();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        assertEquals(shown + 1, ShadowToast.shownToastCount());
        assertFalse(shadowOf(toast).isCancelled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        assertTrue(shadowOf(toast).isCancelled());
    }

    @Test
    public void otherAppsAreLaunchedCheckedAndDescribed() throws Exception {
        installApp("com.other.game");
        launchReady();
        // Both jumps and the check are queued before a single idle, so scripts 0 to 2 come out in
        // call order.
        NativeBridge.xm_jsbridge_jumpotherapp("{\"appid\":\"com.other.game\"}");
        NativeBridge.xm_jsbridge_jumpotherapp("{\"appid\":\"com.none\"}");
        // index picks the callback's suffix, so index 2 gives the _complete_2 callback. Its JSON
        // maps each listed package to whether it is installed.
        NativeBridge.xm_jsbridge_checkappinstall("{\"index\":2,\"pkgnamelist\":\"com.other.game,com.none\"}");
        idle();

        assertEquals("com.other.game", nextStartedActivity().getComponent().getPackageName());
        assertEquals("xm_jsbridge_jumpothersuc('com.other.game')", scripts().get(0));
        assertEquals("xm_jsbridge_jumpotherfail('com.none')", scripts().get(1));
        String check = scripts().get(2);
        assertTrue(check.startsWith("xm_jsbridge_checkappinstallcomplete_2('"));
        // Slices from the first '{' to the last '}' to drop the surrounding quote and parenthesis.
        JSONObject installed = new JSONObject(check.substring(check.indexOf('{'), check.lastIndexOf('}') + 1));
        assertTrue(installed.getBoolean("com.other.game"));
        assertFalse(installed.getBoolean("com.none"));

        // Answered synchronously as a return value, not through a script.
        JSONObject packInfo = new JSONObject(NativeBridge.xm_jsbridge_getPackInfo(""));
        assertEquals("com.quavonex.hongbao", packInfo.getString("packageName"));
        assertEquals("1.0", packInfo.getString("versionName"));
        assertEquals(1, packInfo.getInt("versionCode"));
    }

    @Test
    public void cashVerifyOpensTheCaptchaThatOnlyTheRightCodeCloses() {
        launchReady();
        // Synchronous return: an unknown cmd gives an empty string, while cashverify echoes the
        // cmd and opens the dialog through the looper.
        assertEquals("", NativeBridge.xm_jsbridge_callbridgedirect("{\"cmd\":\"other\"}"));
        assertEquals("cashverify", NativeBridge.xm_jsbridge_callbridgedirect("{\"cmd\":\"cashverify\"}"));
        idle();
        CaptchaDialog dialog = (CaptchaDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        ((EditText) dialog.findViewById(R.id.et_code)).setText("");
        dialog.findViewById(R.id.btn_confirm).performClick();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.captcha_wrong), ShadowToast.getTextOfLatestToast());

        // The dialog shows its own four-digit code, and typing it back is what closes the dialog.
        String code = ((TextView) dialog.findViewById(R.id.tv_code)).getText().toString();
        assertTrue(code.matches("\\d{4}"));
        ((EditText) dialog.findViewById(R.id.et_code)).setText(code);
        dialog.findViewById(R.id.btn_confirm).performClick();
        idle();
        assertFalse(dialog.isShowing());
        // Only after the right code does the client hear success, and it hears it exactly once.
        assertEquals(Arrays.asList("xm_jsbridge_cashverifyback('success')"), scripts());
    }

    @Test
    public void agreementPagesEventsAndVibration() {
        launchReady();
        // "1" and "2" open two different pages, each as an ACTION_VIEW intent.
        NativeBridge.xm_jsbridge_openAgreement("1");
        idle();
        Intent agreement = nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, agreement.getAction());
        assertEquals("https://sdk.example/agreement", agreement.getDataString());
        NativeBridge.xm_jsbridge_openAgreement("2");
        idle();
        assertEquals("https://sdk.example/policy", nextStartedActivity().getDataString());
        NativeBridge.xm_jsbridge_reportEvent_ShenCe("open_box", "{\"a\":1}");
        // Properties that are not valid JSON are tracked as null rather than dropped.
        NativeBridge.xm_jsbridge_reportEvent_ShenCe("bad_props", "not json");
        idle();
        assertTrue(logged("track open_box {\"a\":1}"));
        assertTrue(logged("track bad_props null"));

        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        // Called without idle, so the vibration happens on the calling thread before the assert.
        NativeBridge.xm_jsbridge_vibrate("1");
        assertEquals(300, shadowOf(vibrator).getMilliseconds());
        NativeBridge.xm_jsbridge_vibrate("2");
        assertEquals(1000, shadowOf(vibrator).getMilliseconds());
        NativeBridge.xm_jsbridge_vibrate("3");
        assertArrayEquals(new long[]{1000, 1000, 1000}, shadowOf(vibrator).getPattern());
    }
}
