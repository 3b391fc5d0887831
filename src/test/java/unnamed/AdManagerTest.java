/*
 * Checks how the bridge's ad calls become ad loader actions, which are logged under the AdWorker
 * tag as "load id" and "show id", and how banner and express ads are placed in the window. Each
 * placeholder ad view is a TextView reading "AD <id>" inside a FrameLayout container. containerOf
 * finds that container to check its gravity, offset and emptying.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quavonex.hongbao.LaunchedApp;
import com.quavonex.hongbao.bridge.NativeBridge;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class AdManagerTest extends LaunchedApp {

    /**
     * Reads only the AdWorker tag, so other logging cannot disturb the exact-order asserts.
     */
    private static List<String> adWorkerLog() {
        return ShadowLog.getLogsForTag("AdWorker").stream().map(item -> item.msg).collect(Collectors.toList());
    }

    private FrameLayout containerOf(String adText) {
        TextView placeholder = find(activity.getWindow().getDecorView(), TextView.class, adText);
        // Takes the placeholder's parent as the positioned container; a NullPointerException
        // follows if no TextView shows that text.
        return (FrameLayout) placeholder.getParent();
    }

    @Test
    public void interstitialShowsWhenLoadedAndLoadsFirstWhenNot() {
        launchReady();
        NativeBridge.xm_jsbridge_loadinterstitialad("{\"id\":\"i1\"}");
        idle();
        NativeBridge.xm_jsbridge_showinterstitialad("{\"id\":\"i1\"}");
        // i1 was loaded, so it shows at once. i2 was not loaded, so it is loaded first and shown
        // after.
        NativeBridge.xm_jsbridge_showinterstitialad("{\"id\":\"i2\"}");
        idle();
        assertEquals(Arrays.asList("load i1", "show i1", "load i2", "show i2"), adWorkerLog());
    }

    @Test
    public void loadedRewardVideoPlaysAndItsCloseIsReported() throws Exception {
        launchReady();
        NativeBridge.xm_jsbridge_loadrewardvideoad("{\"id\":\"r1\"}");
        NativeBridge.xm_jsbridge_loadrewardvideoad("{\"id\":\"r2\"}");
        idle();
        NativeBridge.xm_jsbridge_showrewardvideo("{\"id\":\"r1\",\"wait\":false,\"ecpm\":12.5}");
        idle();

        // Only the shown r1 produced a close script, with reward true.
        assertEquals(Collections.singletonList("xm_jsbridge_rewardvideoclose('{\"id\":\"r1\",\"reward\":true}')"), scripts());
        assertTrue(logged("track reward_video_ecpm {\"value\":\"12.5\"}"));
        JSONObject loaded = new JSONObject(NativeBridge.xm_jsbridge_getrewardloadedinfo());
        assertEquals(2, loaded.length());
        // Showing consumes r1, so its loaded flag drops to false while r2 stays true.
        assertFalse(loaded.getBoolean("r1"));
        assertTrue(loaded.getBoolean("r2"));
        // reportWithVideoEnd asks the risk service.
        assertTrue(takeRequest("/commerce_developer_service/api/indicator/queryIndicator").getBody().readUtf8().contains("\"22008\""));
    }

    @Test
    public void unloadedRewardVideoAnswersNoRewardAtOnceOrPlaysOnceLoaded() {
        launchReady();
        // With wait false, an unloaded id answers reward false at once and never reaches the
        // loader. The wait true call below loads it, shows it and then reports reward true.
        NativeBridge.xm_jsbridge_showrewardvideo("{\"id\":\"r3\",\"wait\":false,\"ecpm\":1}");
        idle();
        assertTrue(adWorkerLog().isEmpty());
        NativeBridge.xm_jsbridge_showrewardvideo("{\"id\":\"r3\",\"wait\":true,\"ecpm\":1}");
        idle();
        assertEquals(Arrays.asList("load r3", "show r3"), adWorkerLog());
        assertEquals(Arrays.asList("xm_jsbridge_rewardvideoclose('{\"id\":\"r3\",\"reward\":false}')",
                "xm_jsbridge_rewardvideoclose('{\"id\":\"r3\",\"reward\":true}')"), scripts());
    }

    @Test
    public void bannerShowsAtTheBottomAndGoesOnClose() {
        launchReady();
        NativeBridge.xm_jsbridge_loadbannerad("{\"id\":\"b1\"}");
        NativeBridge.xm_jsbridge_showbannerad("{\"id\":\"b1\"}");
        idle();
        FrameLayout container = containerOf("AD b1");
        // The banner docks at the bottom. Closing empties the container rather than removing it,
        // hence the child count check.
        assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) container.getLayoutParams()).gravity);
        NativeBridge.xm_jsbridge_closebannerad("");
        idle();
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void expressShowsTopPixelsDownAndGoesOnClose() {
        launchReady();
        NativeBridge.xm_jsbridge_loadexpressad("{\"id\":\"e1\"}");
        NativeBridge.xm_jsbridge_showexpressad("{\"id\":\"e1\",\"top\":120}");
        idle();
        FrameLayout container = containerOf("AD e1");
        assertEquals(Gravity.TOP, ((FrameLayout.LayoutParams) container.getLayoutParams()).gravity);
        // top 120 becomes a translationY of 120 under top gravity.
        assertEquals(120f, container.getTranslationY(), 0);
        NativeBridge.xm_jsbridge_closeexpressad("");
        idle();
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void destroyEndsEveryLoaderAndBadIdsAreLogged() throws Exception {
        launchReady();
        // Showing b2 with no prior load still puts its placeholder on screen.
        NativeBridge.xm_jsbridge_showbannerad("{\"id\":\"b2\"}");
        NativeBridge.xm_jsbridge_loadrewardvideoad("{\"id\":\"r4\"}");
        idle();
        FrameLayout banner = containerOf("AD b2");
        // Walking the lifecycle to destroy must end every loader: the banner container empties and
        // no reward video counts as loaded any more.
        controller.pause().stop().destroy();
        assertEquals(0, banner.getChildCount());
        assertEquals("{}", NativeBridge.xm_jsbridge_getrewardloadedinfo());

        // An empty id and a missing id fail at different points, and each leaves its own log line.
        NativeBridge.xm_jsbridge_loadrewardvideoad("{\"id\":\"\"}");
        NativeBridge.xm_jsbridge_loadinterstitialad("{}");
        idle();
        assertTrue(logged("广告加载失败 id=: empty ad id"));
        assertTrue(logged("loadExpressAd message error  org.json.JSONException: No value for id"));
    }
}
