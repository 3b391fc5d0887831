/*
 * Runs the Cocos2d-x game as its host activity and relays almost every lifecycle callback to the
 * SDKWrapper singleton, while AdManager and WebViewManager are hooked into creation, destruction,
 * pause and resume. onCreate first publishes the activity through the static instance field. Then,
 * only for the task-root activity, it attaches the floating view and asks for phone-state and
 * storage permissions, activating the ad SDK device once that request settles. It also initializes
 * ads and the web view. onCreateView builds the GL surface and hands it to SDKWrapper before the
 * engine uses it.
 */
package com.quavonex.hongbao;

import android.Manifest;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.tbruyelle.rxpermissions3.RxPermissions;
import com.quavonex.hongbao.view.FloatViewManager;
import com.xmiles.sceneadsdk.adcore.core.SceneAdSdk;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.R;
import org.cocos2dx.money.SDKWrapper;

import unnamed.WebViewManager;
import unnamed.AppLog;
import unnamed.AdManager;

public class AppActivity extends Cocos2dxActivity {
    /**
     * Assigned in onCreate before the task-root check, so a second, non-root copy of the activity
     * still replaces it even though that copy skips the rest of setup.
     */
    public static AppActivity instance;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        SDKWrapper.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // SDKWrapper sees the press before super runs the default handling, which may finish the
        // activity.
        SDKWrapper.getInstance().onBackPressed();
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        SDKWrapper.getInstance().onConfigurationChanged(newConfig);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        //不是任务栈根时不再继续初始化
        if (!isTaskRoot()) {
            return;
        }
        View topView = findViewById(R.id.view_top);
        // mFrameLayout is created by super.onCreate, so this call must stay after it.
        FloatViewManager.getInstance().attach(mFrameLayout);

        new RxPermissions(this)
                .request(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(granted -> {
                    AppLog.info("权限请求结果：" + granted);
                    SceneAdSdk.deviceActivate();
                });

        AdManager.getInstance().onActivityCreated();

        WebViewManager.getInstance().init(Cocos2dxActivity.getContext());

    }

    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        // create stencil buffer
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);

        SDKWrapper.getInstance().setGLSurfaceView(glSurfaceView, this);

        return glSurfaceView;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        SDKWrapper.getInstance().onDestroy();

        AdManager.getInstance().onActivityDestroyed();

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SDKWrapper.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        WebViewManager.getInstance().onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SDKWrapper.getInstance().onRestart();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        SDKWrapper.getInstance().onRestoreInstanceState(savedInstanceState);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        WebViewManager.getInstance().onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The SDK writes into outState before super adds the framework's saved view state;
        // onRestoreInstanceState keeps the same SDK-first order.
        SDKWrapper.getInstance().onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        SDKWrapper.getInstance().onStart();
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        SDKWrapper.getInstance().onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }


}
