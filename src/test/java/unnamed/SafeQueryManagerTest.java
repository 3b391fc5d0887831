/*
 * Checks SafeQueryManager's risk queries and the screens they lead to. answerRisk sets the risk
 * endpoint's reply, and held reads the indicator results the singleton keeps across queries.
 * waitForAnswers counts log lines starting with 风控查询; that count grows by two for every report,
 * failed or not, so each count marks a finished report. The later tests cover the device check at
 * /security/alliance and the UpdateActivity download it can lead to.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quavonex.hongbao.LaunchedApp;
import com.quavonex.hongbao.R;
import com.quavonex.hongbao.bridge.NativeBridge;
import com.quavonex.hongbao.def.GameDef;
import com.quavonex.hongbao.def.VersionConfig;
import com.quavonex.hongbao.view.UpdateActivity;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class SafeQueryManagerTest extends LaunchedApp {
    /**
     * Path only, because the dispatcher ignores the query string.
     */
    private static final String RISK = "/commerce_developer_service/api/indicator/queryIndicator";
    private static final String OUT_GAME = "{\"title\":\"新游戏\",\"content\":\"去新游戏领红包\","
            + "\"downloadUrl\":\"http://127.0.0.1:8080/new.apk\",\"packageName\":\"com.new.game\"}";

    /**
     * The reply's success is always true here, so only code and the data array vary between tests.
     */
    private void answerRisk(int code, String indicators) {
        answer(RISK, "{\"code\":" + code + ",\"success\":true,\"data\":[" + indicators + "]}");
    }

    private static String indicator(String code, String value) {
        return "{\"indicatorCode\":\"" + code + "\",\"indicatorValue\":\"" + value + "\"}";
    }

    private static List<String> held() {
        return SafeQueryManager.getInstance().getQueryResults().stream()
                .map(bean -> bean.getIndicatorCode() + "=" + bean.getIndicatorValue()).collect(Collectors.toList());
    }

    private void waitForAnswers(int count) throws InterruptedException {
        waitUntil(() -> log().stream().filter(msg -> msg.startsWith("风控查询")).count() == count);
    }

    @Test
    public void loginReportIsSignedAndEachIndicatorBecomesItsEvent() throws Exception {
        answerRisk(0, indicator("11002", "12") + "," + indicator("12013", "3"));
        launchReady();
        // launchReady's own requests come as well; a count of two marks the point where this
        // single report has been handled.
        SafeQueryManager.getInstance().reportWithLogin();
        waitForAnswers(2);

        // takeRequest skips non-risk requests, such as the launch-time game config.
        JSONObject data = new JSONObject(takeRequest(RISK).getBody().readUtf8()).getJSONObject("data");
        // The signed string joins prdId, deviceId and timestamp in that order and is keyed by
        // GameDef.sk. The test rebuilds it from the timestamp that was sent.
        String signed = "prdId=hongbao&deviceId=" + DEVICE_ID + "&timestamp=" + data.getLong("timestamp");
        assertEquals(StreamUtil.sign(GameDef.sk, signed), data.getString("sign"));
        // Pins StreamUtil.sign to a fixed key and input, so the signing itself is checked, not
        // only its agreement with the request.
        assertEquals("f7bc83f430538424b13298e6aa6fb143ef4d59a14946175997479dbc2d1a3cd8",
                StreamUtil.sign("key", "The quick brown fox jumps over the lazy dog"));
        assertEquals("local-ak", data.getString("ak"));
        // The login report asks for 36 indicator codes.
        assertEquals(36, data.getJSONArray("indicatorCodes").length());
        // 11002 at 12 adds the gyroscope danger flag with the count, and 12013 at 3 adds the
        // ip_check danger flag. The next test shows lower values do not.
        assertTrue(logged("track gyroscope {\"danger_user_gyroscope\":\"true\",\"danger_video_count\":\"12\"}"));
        assertTrue(logged("track ip_check {\"danger_user\":\"true\",\"ip_jump_count\":\"3\"}"));
        assertEquals(2, SafeQueryManager.getInstance().getQueryResults().size());
    }

    @Test
    public void eventReportKeepsToTheThresholdsAndIgnoresANonZeroCode() throws Exception {
        answerRisk(0, indicator("11002", "3") + "," + indicator("12013", "1"));
        launchReady();
        SafeQueryManager.getInstance().reportWithEvent();
        waitForAnswers(2);
        // 11002 at 3 stays under the gyroscope threshold, so its event is empty. 12013 at 1 still
        // reports its count, but without danger_user.
        assertTrue(logged("track gyroscope {}"));
        assertTrue(logged("track ip_check {\"ip_jump_count\":\"1\"}"));

        // Code 1 means the answer is ignored: no phone_root event is tracked and the two held
        // results stay as they were.
        answerRisk(1, indicator("11003", "1"));
        SafeQueryManager.getInstance().reportWithEvent();
        waitForAnswers(4);
        assertFalse(logged("phone_root"));
        assertEquals(2, held().size());
    }

    @Test
    public void cashReportsMergeTheirResultsAndAFailureChangesNothing() throws Exception {
        answerRisk(0, indicator("21002", "5") + "," + indicator("21003", "2"));
        launchReady();
        NativeBridge.xm_jsbridge_reportCashSafeData();
        waitForAnswers(2);
        // The cash report asks for code 21004 among its indicators.
        assertTrue(takeRequest(RISK).getBody().readUtf8().contains("\"21004\""));
        assertTrue(logged("track price_releva {\"total_cash_money\":\"5\"}"));

        // An answer updates the codes held and adds those it brings anew.
        answerRisk(0, indicator("21003", "7"));
        NativeBridge.xm_jsbridge_reportCashSafeData();
        waitForAnswers(4);
        // 21002 keeps its earlier value because this answer left it out.
        assertEquals(List.of("21002=5", "21003=7"), held());

        answerRisk(0, indicator("21004", "1") + "," + indicator("22006", "2") + "," + indicator("22007", "3"));
        NativeBridge.xm_jsbridge_reportCashSafeData();
        waitForAnswers(6);
        // New codes are appended after the existing ones, in the order they arrive.
        assertEquals(List.of("21002=5", "21003=7", "21004=1", "22006=2", "22007=3"), held());

        // A 500 still produces the two log lines, with the HTTP status in the failure line, and
        // leaves all five held results untouched.
        answers.put(RISK, new MockResponse().setResponseCode(500));
        NativeBridge.xm_jsbridge_reportCashSafeData();
        waitForAnswers(8);
        assertTrue(logged("风控查询失败:HTTP 500"));
        assertEquals(5, held().size());
    }

    @Test
    public void safeDeviceNonZeroCodeOrFailureEntersTheGame() throws Exception {
        launchReady();
        // Three rounds: a clean answer, a non-zero code, and no answer at all (404). Each round
        // must evaluate xm_jsbridge_entergame exactly once.
        for (String answer : new String[]{"{\"code\":0,\"data\":[" + indicator("1", "0") + "]}",
                "{\"code\":1,\"data\":[" + indicator("1", "1") + "]}", null}) {
            if (answer == null) {
                answers.remove("/security/alliance");
            } else {
                answer("/security/alliance", answer);
            }
            // Counted before the query, so each round waits for its own script.
            int entered = scripts().size();
            SafeQueryManager.getInstance().queryShuMeng(activity);
            waitUntil(() -> scripts().size() == entered + 1);
            assertEquals("xm_jsbridge_entergame()", scripts().get(entered));
        }
        assertTrue(SafeQueryManager.getInstance().isExitH5());
        // Only the clean round tracks an event, with shumeng_result false; the non-zero code and
        // the 404 rounds track nothing.
        assertEquals(1, log().stream().filter(msg -> msg.startsWith("track shumeng")).count());
        assertTrue(logged("track shumeng {\"shumeng_result\":\"false\"}"));
    }

    @Test
    public void riskyDeviceLandsOnTheOutGameScreen() throws Exception {
        // shumeng_switch 1 turns the check on, and out_game_config describes the game to send the
        // user to. The indicator value 3 comes back as the reason.
        answer("/game/config", new JSONObject().put("shumeng_switch", "1").put("out_game_config", OUT_GAME).toString());
        answer("/security/alliance", "{\"code\":0,\"data\":[" + indicator("1", "3") + "]}");
        launchReady();
        // The game config loads in the background at launch, so the test waits for it before
        // querying.
        waitUntil(() -> WebViewManager.getInstance().getGameConfig().has("out_game_config"));
        SafeQueryManager.getInstance().queryShuMeng(activity);
        waitUntil(() -> logged("track shumeng"));

        Intent intent = nextStartedActivity();
        assertEquals(UpdateActivity.class.getName(), intent.getComponent().getClassName());
        // The out-game JSON arrives as a VersionConfig extra.
        VersionConfig config = (VersionConfig) intent.getSerializableExtra(IntentKeys.EXTRA_VERSION_CONFIG);
        assertEquals("新游戏", config.getTitle());
        // isExitH5 stays false here, unlike after the safe rounds.
        assertFalse(SafeQueryManager.getInstance().isExitH5());
        assertTrue(logged("track shumeng {\"shumeng_result\":\"true\",\"shumeng_reason\":\"3\"}"));
    }

    @Test
    public void updateScreenShowsTheGameAndDownloadsThenInstallsIt() throws Exception {
        answers.put("/new.apk", new MockResponse().setBody(new Buffer().write(new byte[5000])));
        // Builds the screen directly from the same out-game JSON, without any risk query.
        Intent intent = new Intent().putExtra(IntentKeys.EXTRA_VERSION_CONFIG, new Gson().fromJson(OUT_GAME, VersionConfig.class));
        UpdateActivity screen = Robolectric.buildActivity(UpdateActivity.class, intent).setup().get();
        assertEquals("新游戏", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("去新游戏领红包", ((TextView) screen.findViewById(R.id.tv_content)).getText().toString());

        Button button = screen.findViewById(R.id.btn_download);
        button.performClick();
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        // Once the installer starts, the button text shows 100 percent.
        assertEquals(screen.getString(R.string.downloading, 100), button.getText().toString());
        Intent install = nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        // The file is named after the package plus .apk and holds the full 5000 bytes.
        assertEquals("com.new.game.apk", apk.getName());
        assertEquals(5000, apk.length());
    }
}
