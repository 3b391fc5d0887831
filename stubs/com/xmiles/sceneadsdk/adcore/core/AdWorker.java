// Stand-in for the ad SDK's ad loader: an empty id fails to load; show() puts a placeholder view in
// the container, or without one plays a full-screen ad to its end. Callbacks come on the main thread.
package com.xmiles.sceneadsdk.adcore.core;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

public class AdWorker {
    private static final String TAG = "AdWorker";
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Activity activity;
    private final String id;
    private final ViewGroup container;
    private final IAdListener listener;

    public AdWorker(Activity activity, String id, ViewGroup container, IAdListener listener) {
        this.activity = activity;
        this.id = id;
        this.container = container;
        this.listener = listener;
    }

    public void load() {
        Log.i(TAG, "load " + id);
        mainHandler.post(() -> {
            if (TextUtils.isEmpty(id)) {
                listener.onAdFailed("empty ad id");
            } else {
                listener.onAdLoaded();
            }
        });
    }

    public void show() {
        Log.i(TAG, "show " + id);
        mainHandler.post(() -> {
            if (container != null) {
                TextView placeholder = new TextView(activity);
                placeholder.setText("AD " + id);
                placeholder.setGravity(Gravity.CENTER);
                placeholder.setTextColor(Color.WHITE);
                placeholder.setBackgroundColor(Color.rgb(0x1E, 0x88, 0xE5));
                container.removeAllViews();
                container.addView(placeholder, ViewGroup.LayoutParams.MATCH_PARENT, 150);
            } else {
                listener.onRewardFinish();
                listener.onAdClosed();
            }
        });
    }

    public void destroy() {
        if (container != null) {
            container.removeAllViews();
        }
    }
}
