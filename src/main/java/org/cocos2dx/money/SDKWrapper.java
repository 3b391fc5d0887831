/*
 * Lazily created singleton that an activity forwards its lifecycle and result events to.
 * setGLSurfaceView records a surface view and a context. The per-event methods accept their
 * arguments and return without acting on them, so calling them in any order has no effect.
 */
package org.cocos2dx.money;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.os.Bundle;

/**
 * 引擎模板的 SDK 插件入口；本游戏没有插件，生命周期回调无事可做
 */
public class SDKWrapper {
    private static SDKWrapper instance;
    private GLSurfaceView glSurfaceView;
    private Context context;

    public static SDKWrapper getInstance() {
        if (instance == null) {
            instance = new SDKWrapper();
        }
        return instance;
    }

    /**
     * Overwrites the previous pair, so the latest call wins.
     */
    public void setGLSurfaceView(GLSurfaceView view, Context context) {
        this.glSurfaceView = view;
        this.context = context;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onBackPressed() {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onDestroy() {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onRestart() {
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onStart() {
    }

    public void onStop() {
    }
}
