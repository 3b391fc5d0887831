/*
 * Owns the single WebView that runs the game page and handles all traffic with it. init creates
 * the view, loads GameDef.hotUpdateUrl, adds it to the overlay and fetches the game config.
 * requestUserConfig fetches per-device config and may forward it. Scripts sent through evaluateJs
 * run on the main thread and wait in pendingScripts until ClientState is ready, and onClientReady
 * replays them in order. Call setReady(true) on getClientState before onClientReady, or the
 * replayed scripts queue again.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.quavonex.hongbao.def.GameDef;
import com.quavonex.hongbao.view.FloatViewManager;
import com.xmiles.sceneadsdk.adcore.core.SceneAdSdk;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏网页客户端：加载、配置、与网页的脚本通信
 */
public class WebViewManager {
    private static WebViewManager instance;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ClientState clientState = new ClientState();
    /**
     * Used inside main-thread posts and directly in onClientReady, so onClientReady must also run
     * on the main thread.
     */
    private final List<String> pendingScripts = new ArrayList<>();
    private WebView webView;
    private Context context;
    /**
     * Starts as an empty object, so getGameConfig never returns null. It is replaced only by a
     * successfully parsed response.
     */
    private JSONObject gameConfig = new JSONObject();
    /**
     * Stays null until the first successful user config response; hasUserConfig tests for this.
     */
    private String userConfig;

    public static WebViewManager getInstance() {
        if (instance == null) {
            instance = new WebViewManager();
        }
        return instance;
    }

    public static class ClientState {
        /**
         * Defaults to false, so every script queues until setReady(true) is called.
         */
        private boolean ready;

        public void setReady(boolean ready) {
            this.ready = ready;
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void init(Context context) {
        this.context = context;
        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        AppLog.info("加载游戏: " + GameDef.hotUpdateUrl);
        // Loading starts before the config request, so the page may call in while gameConfig is
        // still the empty object.
        webView.loadUrl(GameDef.hotUpdateUrl);
        FloatViewManager.getInstance().addView(webView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // The response arrives later on the main thread; anything that reads gameConfig before
        // then sees the empty object.
        requestGameConfig();
    }

    private void requestGameConfig() {
        // HttpUtil.get returns a GetRequestBuilder, and url returns that same builder, so this
        // cast holds.
        GetRequestBuilder request = (GetRequestBuilder) HttpUtil.get().url(GameDef.forceConfigUrl);
        request.addParam("gameId", GameDef.gameId);
        request.build().execute(new ResponseCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                AppLog.error("游戏配置请求失败:" + e.getMessage());
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    gameConfig = new JSONObject(response);
                } catch (JSONException e) {
                    // On a parse failure the previous gameConfig stays in place.
                    AppLog.error("游戏配置解析失败:" + e.getMessage());
                }
            }
        });
    }

    public JSONObject getGameConfig() {
        return gameConfig;
    }

    public ClientState getClientState() {
        return clientState;
    }

    public void evaluateJs(String js) {
        // Posting keeps all WebView access on the main thread, whichever thread calls this.
        mainHandler.post(() -> {
            if (!clientState.ready) {
                pendingScripts.add(js);
                return;
            }
            AppLog.debug("evaluateJs: " + js);
            webView.evaluateJavascript(js, null);
        });
    }

    public void onClientReady() {
        // Copies and then clears the list, so scripts can be added back while the copies are
        // re-posted. Each replay goes through evaluateJs again and keeps the original order.
        List<String> scripts = new ArrayList<>(pendingScripts);
        pendingScripts.clear();
        for (String js : scripts) {
            evaluateJs(js);
        }
    }

    public void requestUserConfig(boolean send) {
        // The url is gameServerUrl followed directly by "user/config", so gameServerUrl must end
        // with a slash.
        GetRequestBuilder request = (GetRequestBuilder) HttpUtil.get().url(GameDef.gameServerUrl + "user/config");
        request.addParam("gameId", GameDef.gameId);
        // Uses the context stored by init, so init must run first.
        request.addParam("deviceId", SceneAdSdk.getDeviceId(context));
        request.build().execute(new ResponseCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                AppLog.error("用户配置请求失败:" + e.getMessage());
            }

            @Override
            public void onResponse(String response, int id) {
                // Stored raw. Passing send=false lets callers fetch early and call sendUserConfig
                // later.
                userConfig = response;
                if (send) {
                    sendUserConfig();
                }
            }
        });
    }

    public boolean hasUserConfig() {
        return userConfig != null;
    }

    public void sendUserConfig() {
        // Places the raw user config text inside single quotes in the script. evaluateJs holds the
        // call until the page is ready.
        evaluateJs("xm_jsbridge_userconfig('" + userConfig + "')");
    }

    public void enterGame() {
        evaluateJs("xm_jsbridge_entergame()");
    }

    public void onPause() {
        // Guards calls that arrive before init has created the view.
        if (webView != null) {
            webView.onPause();
        }
    }

    public void onResume() {
        if (webView != null) {
            webView.onResume();
        }
    }
}
