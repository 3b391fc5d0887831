/*
 * Manages four kinds of ads. Each kind has its own map from ad id to an Ad wrapper, which is
 * created on first use and then reused. Load methods only fetch the ad. Show methods show a loaded
 * ad, or else load it and show it when loading finishes. Closing a rewarded ad is reported to the
 * page as JSON with the id and whether the reward was earned. Calls must come in order: init with
 * the Application, then onActivityCreated before any banner or express call so that the containers
 * exist, then onActivityDestroyed to destroy every worker.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.quavonex.hongbao.AppActivity;
import com.quavonex.hongbao.def.GameDef;
import com.quavonex.hongbao.view.FloatViewManager;
import com.xmiles.sceneadsdk.adcore.core.AdWorker;
import com.xmiles.sceneadsdk.adcore.core.IAdListener;
import com.xmiles.sceneadsdk.adcore.core.SceneAdSdk;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告：插屏、激励视频、banner、信息流
 */
public class AdManager {
    private static AdManager instance;
    private Activity activity;
    /**
     * Full-width strip anchored to the bottom of the overlay; every banner worker renders into it.
     */
    private FrameLayout bannerContainer;
    /**
     * Full-width strip anchored to the top; showExpressAd moves it down by its offset before each
     * show.
     */
    private FrameLayout expressContainer;
    private final Map<String, Ad> interstitialAds = new HashMap<>();
    /**
     * Insertion-ordered, so iterating it visits reward ids in the order they were first requested.
     */
    private final Map<String, Ad> rewardAds = new LinkedHashMap<>();
    private final Map<String, Ad> bannerAds = new HashMap<>();
    private final Map<String, Ad> expressAds = new HashMap<>();

    public static AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    /**
     * Wraps one AdWorker and tracks its state. loaded is set when the SDK reports a load and
     * cleared on close, so the next show loads again. showOnLoad delays a show until loading ends.
     * rewarded records a finished reward until the close is reported.
     */
    private class Ad implements IAdListener {
        final String id;
        final AdWorker worker;
        final boolean reward;
        boolean loaded;
        boolean showOnLoad;
        boolean rewarded;
        double ecpm;

        Ad(String id, ViewGroup container, boolean reward) {
            this.id = id;
            this.reward = reward;
            // Reads the current activity field, so an Ad must be created after onActivityCreated.
            // Interstitial and reward ads pass a null container.
            worker = new AdWorker(activity, id, container, this);
        }

        void show() {
            if (loaded) {
                worker.show();
            } else {
                // The flag makes onAdLoaded show the ad. A failed load leaves the flag set, so the
                // next successful load shows the ad.
                showOnLoad = true;
                worker.load();
            }
        }

        @Override
        public void onAdLoaded() {
            loaded = true;
            if (showOnLoad) {
                // Cleared before showing, so a later plain load does not show the ad by itself.
                showOnLoad = false;
                worker.show();
            }
        }

        @Override
        public void onAdFailed(String msg) {
            AppLog.error("广告加载失败 id=" + id + ": " + msg);
        }

        @Override
        public void onRewardFinish() {
            rewarded = true;
        }

        @Override
        public void onAdClosed() {
            // Reset so that the next show reloads the ad instead of showing the same finished one.
            loaded = false;
            if (reward) {
                // Reports the close with the reward flag, records the ecpm stored by
                // showRewardVideoAd as a string value, notifies SafeQueryManager, and then clears
                // rewarded for the next view.
                sendRewardVideoClose(id, rewarded);
                StatisticsReporter.trackValue("reward_video_ecpm", ecpm + "");
                SafeQueryManager.getInstance().reportWithVideoEnd();
                rewarded = false;
            }
        }
    }

    /**
     * Looks up the id in the given map and creates an Ad when none exists. container and reward
     * only matter at creation; later calls get the stored Ad as it was first made.
     */
    private Ad getAd(Map<String, Ad> ads, String id, ViewGroup container, boolean reward) {
        Ad ad = ads.get(id);
        if (ad == null) {
            ad = new Ad(id, container, reward);
            ads.put(id, ad);
        }
        return ad;
    }

    /**
     * Sends the page a JSON text with the id and the reward flag, such as
     * {"id":"x","reward":false}. evaluateJs holds the call until the page is ready.
     */
    private void sendRewardVideoClose(String id, boolean reward) {
        JSONObject result = new JSONObject();
        try {
            result.put("id", id);
            result.put("reward", reward);
        } catch (JSONException e) {
            AppLog.error("rewardvideoclose: " + e.getMessage());
        }
        WebViewManager.getInstance().evaluateJs("xm_jsbridge_rewardvideoclose('" + result + "')");
    }

    public void init(Application application) {
        SceneAdSdk.init(application, GameDef.gdtAppId, GameDef.csjAppId, GameDef.ksAppId, new CommonAdJumpHandler());
    }

    public void onActivityCreated() {
        // Reads AppActivity.instance, so that activity must already be set. FloatViewManager must
        // already be attached, because both containers are added to it.
        activity = AppActivity.instance;
        bannerContainer = new FrameLayout(activity);
        FloatViewManager.getInstance().addView(bannerContainer, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        expressContainer = new FrameLayout(activity);
        FloatViewManager.getInstance().addView(expressContainer, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP));
    }

    public void onActivityDestroyed() {
        // Destroys every worker and empties every map, so Ads created for the next activity are
        // bound to that activity and not to the old one.
        for (Map<String, Ad> ads : new Map[]{interstitialAds, rewardAds, bannerAds, expressAds}) {
            for (Ad ad : ads.values()) {
                ad.worker.destroy();
            }
            ads.clear();
        }
    }

    public void loadInterstitialAd(String id) {
        // Preloads without setting showOnLoad, so the ad stays hidden until a show call.
        getAd(interstitialAds, id, null, false).worker.load();
    }

    public void showInterstitialAd(String id) {
        getAd(interstitialAds, id, null, false).show();
    }

    public void loadRewardVideoAd(String id) {
        getAd(rewardAds, id, null, true).worker.load();
    }

    /**
     * Shows the ad when it is already loaded, or when wait is true even if it has to load first.
     * Otherwise it reports an unrewarded close at once. Example: wait is false and the id has
     * never loaded, so the page gets reward false and ecpm is not stored.
     */
    public void showRewardVideoAd(String id, boolean wait, double ecpm) {
        Ad ad = rewardAds.get(id);
        if ((ad != null && ad.loaded) || wait) {
            ad = getAd(rewardAds, id, null, true);
            ad.ecpm = ecpm;
            ad.show();
        } else {
            sendRewardVideoClose(id, false);
        }
    }

    /**
     * Maps each reward id ever requested to its loaded flag, for example {"a":true,"b":false} when
     * a has loaded and b has not. Ids stay in the map after close, with the flag set to false.
     */
    public JSONObject getRewardLoadedInfo() {
        JSONObject info = new JSONObject();
        for (Ad ad : rewardAds.values()) {
            try {
                info.put(ad.id, ad.loaded);
            } catch (JSONException e) {
                AppLog.error("getRewardLoadedInfo: " + e.getMessage());
            }
        }
        return info;
    }

    public void loadBannerAd(String id) {
        getAd(bannerAds, id, bannerContainer, false).worker.load();
    }

    public void showBannerAd(String id) {
        getAd(bannerAds, id, bannerContainer, false).show();
    }

    public void closeBannerAd() {
        // Removes the views only; the workers stay in bannerAds, so a later show reuses the same
        // Ad.
        bannerContainer.removeAllViews();
    }

    public void loadExpressAd(String id) {
        getAd(expressAds, id, expressContainer, false).worker.load();
    }

    public void showExpressAd(String id, int top) {
        // Moves the top-anchored container down by top pixels before the ad is shown into it.
        expressContainer.setTranslationY(top);
        getAd(expressAds, id, expressContainer, false).show();
    }

    public void closeExpressAd() {
        // Clears the container's views but keeps the workers for reuse.
        expressContainer.removeAllViews();
    }
}
