/*
 * Checks game APK downloads started from the bridge and from ad clicks. The download URLs name a
 * fixed local host and port, but the interceptor redirects them to the mock server, which serves
 * fixed-size byte bodies by path. Files land in the app's external Downloads directory, and each
 * finished download starts an installer intent. Ad clicks go through SceneAdSdk.handleAdClick,
 * which picks between opening the app, the market, a confirm screen or a direct download.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import com.quavonex.hongbao.LaunchedApp;
import com.quavonex.hongbao.bridge.NativeBridge;
import com.xmiles.sceneadsdk.adcore.ad.adsources.zhike_ad.view.ConfirmDownloadActivity;
import com.xmiles.sceneadsdk.adcore.core.SceneAdSdk;
import com.xmiles.sceneadsdk.adcore.core.launch.strategy.data.CommonAdDownloadInfo;

import java.io.File;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class DownloadManagerTest extends LaunchedApp {

    @Test
    public void gamesDownloadWithProgressAndTheInstallerStarts() throws Exception {
        // The sizes differ, so the file lengths prove that each file got its own body.
        answers.put("/a.apk", new MockResponse().setBody(new Buffer().write(new byte[20000])));
        answers.put("/b.apk", new MockResponse().setBody(new Buffer().write(new byte[3000])));
        launchReady();
        NativeBridge.xm_jsbridge_downloadgame("");
        // An empty argument only logs and starts nothing.
        assertTrue(logged("请传入游戏信息"));

        // Set one second back, so files written during this test count as downloaded since begin
        // even with coarse file timestamps.
        long begin = System.currentTimeMillis() - 1000;
        for (String appid : new String[]{"a", "b"}) {
            NativeBridge.xm_jsbridge_downloadgame("{\"appid\":\"" + appid + "\",\"title\":\"" + appid
                    + "\",\"download_url\":\"http://127.0.0.1:8080/" + appid + ".apk\"}");
            // Downloads run off the main thread, and the installer intent is the sign that a
            // download finished.
            waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
            Intent install = nextStartedActivity();
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertEquals(appid + ".apk", new File(install.getData().getPath()).getName());
            // By the time the installer starts, the last progress script reports 100 percent.
            String last = scripts().get(scripts().size() - 1);
            assertEquals("xm_jsbridge_downloadprogress('{\"appid\":\"" + appid + "\",\"percent\":100}')", last);
        }
        File folder = activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        assertEquals(20000, new File(folder, "a.apk").length());
        assertEquals(3000, new File(folder, "b.apk").length());
        // Keys are appids (file names without .apk) and values are the files' last-modified times.
        JSONObject info = new JSONObject(NativeBridge.xm_jsbridge_getdownloadapkinfo(String.valueOf(begin)));
        assertEquals(2, info.length());
        assertEquals(new File(folder, "a.apk").lastModified(), info.getLong("a"));
    }

    @Test
    public void apkInfoListsOnlyApksDownloadedSinceBegintime() throws Exception {
        launchReady();
        File folder = activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        for (String name : new String[]{"old.apk", "new.apk", "notes.txt"}) {
            File file = new File(folder, name);
            assertTrue(file.createNewFile());
            // old.apk gets 1000 and the others 5000, so with begin 2000 only new.apk qualifies;
            // notes.txt is left out for not ending in .apk.
            file.setLastModified(name.startsWith("old") ? 1000 : 5000);
        }
        // new.apk appears under the key new with its timestamp 5000.
        assertEquals("{\"new\":5000}", NativeBridge.xm_jsbridge_getdownloadapkinfo("2000"));
    }

    private static String adJson(String type, String param) {
        // param is inserted raw into the payload, so it must already be a JSON value.
        return "{\"type\":\"" + type + "\",\"param\":" + param + "}";
    }

    @Test
    public void tappedDirectAdOpensTheAppTheMarketTheDownloadOrItsConfirmScreen() {
        installApp("com.ad.app");
        launch();
        // An installed package opens directly, and the click counts as handled.
        assertTrue(SceneAdSdk.handleAdClick(activity, adJson("commonad_download", "{\"packageName\":\"com.ad.app\"}")));
        assertEquals("com.ad.app", nextStartedActivity().getComponent().getPackageName());
        assertTrue(logged("statistics 点击广告打开应用 com.ad.app"));

        // A package that is not installed, with jumpMarket set, gets a market details intent for
        // that package.
        SceneAdSdk.handleAdClick(activity, adJson("commonad_download", "{\"packageName\":\"com.ad.x\",\"jumpMarket\":true}"));
        assertEquals("market://details?id=com.ad.x", nextStartedActivity().getDataString());

        String notify = "{\"packageName\":\"com.ad.y\",\"downloadUrl\":\"http://127.0.0.1:8080/y.apk\",\"needNotify\":true}";
        // needNotify true sends the user to the confirm screen, with the download info under
        // key_data.
        SceneAdSdk.handleAdClick(activity, adJson("commonad_download", notify));
        Intent confirm = nextStartedActivity();
        assertEquals(ConfirmDownloadActivity.class.getName(), confirm.getComponent().getClassName());
        assertEquals("com.ad.y", ((CommonAdDownloadInfo) confirm.getSerializableExtra("key_data")).getPackageName());

        // Replacing "true" with "false" turns needNotify off, so the download starts right away
        // and is logged.
        SceneAdSdk.handleAdClick(activity, adJson("commonad_download", notify.replace("true", "false")));
        assertTrue(logged("download null com.ad.y http://127.0.0.1:8080/y.apk"));
        // Downloaded already: no confirm screen any more.
        SceneAdSdk.handleAdClick(activity, adJson("commonad_download", notify));
        assertEquals(null, nextStartedActivity());

        // A type other than commonad_download is not handled.
        assertFalse(SceneAdSdk.handleAdClick(activity, adJson("other", "{}")));
    }
}
