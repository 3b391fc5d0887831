/*
 * Singleton that keeps one FrameLayout and adds overlay views to it, such as the game WebView and
 * AdManager's ad containers. attach must run before any addView, because addView uses the stored
 * frame directly.
 */
package com.quavonex.hongbao.view;

import android.view.View;
import android.widget.FrameLayout;

/**
 * 在游戏画面之上添加浮层（网页、广告容器）
 */
public class FloatViewManager {
    private static FloatViewManager instance;
    private FrameLayout gameFrame;

    public static FloatViewManager getInstance() {
        if (instance == null) {
            instance = new FloatViewManager();
        }
        return instance;
    }

    public void attach(FrameLayout frameLayout) {
        gameFrame = frameLayout;
    }

    public void addView(View view, FrameLayout.LayoutParams params) {
        gameFrame.addView(view, params);
    }
}
