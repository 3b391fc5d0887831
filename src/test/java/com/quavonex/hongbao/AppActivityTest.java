/*
 * Starts the app through the LaunchedApp base with a server that answers the game config path,
 * then checks the launch sequence. GameDef gets its values, the bundled AppConfig.json has no
 * wxSecret entry, the WebView loads hotUpdateUrl, the permission result and device activation are
 * logged, and the config body reaches WebViewManager.
 */
package com.quavonex.hongbao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.quavonex.hongbao.def.GameDef;

import org.json.JSONObject;
import org.junit.Test;

import unnamed.StreamUtil;
import unnamed.WebViewManager;

public class AppActivityTest extends LaunchedApp {

    @Test
    public void launchReadsConfigShowsTheWebClientAndActivatesTheDevice() throws Exception {
        // Registered before launch, because WebViewManager.init requests the config while the app
        // is launching.
        answer("/game/config", "{\"shumeng_switch\":\"1\"}");
        launch();

        assertEquals("hongbao", GameDef.gameId);
        assertEquals("http://127.0.0.1:8080/game/index.html", GameDef.hotUpdateUrl);
        assertFalse(new JSONObject(StreamUtil.readToString(activity.getAssets().open("AppConfig.json"))).has("wxSecret"));
        WebView webView = find(activity.getWindow().getDecorView(), WebView.class, null);
        assertEquals(GameDef.hotUpdateUrl, shadowOf(webView).getLastLoadedUrl());
        assertTrue(logged("权限请求结果：true"));
        assertTrue(logged("deviceActivate"));
        // Waits because the response is posted to the main thread asynchronously; the key comes
        // from the body registered above.
        waitUntil(() -> WebViewManager.getInstance().getGameConfig().has("shumeng_switch"));
        // takeRequest gives the first recorded request, so the config call must be the first
        // request the server saw. The path shows that GetRequestBuilder added gameId as a query
        // parameter.
        assertEquals("/game/config?gameId=hongbao", server.takeRequest().getPath());
    }
}
