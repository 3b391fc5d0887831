/*
 * Base fixture for Robolectric tests that start AppActivity against a local MockWebServer. Before
 * each test it clears cached singletons, grants permissions and fixes the device id. It also
 * installs an OkHttp client whose interceptor rewrites every request's scheme, host and port to
 * the mock server, so the real URLs keep their paths and the dispatcher can answer by path from
 * the answers map. Subclasses fill answers and call launch or launchReady. They then drive the
 * main looper with idle or waitUntil and inspect requests, ShadowLog output and started intents
 * through the helpers.
 */
package com.quavonex.hongbao;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;

import unnamed.HttpUtil;

/**
 * Launches AppActivity as Android does, on a device with its permissions granted, with every HTTP request
 * sent to a local MockWebServer.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class LaunchedApp {
    /**
     * Written into Settings.Secure.ANDROID_ID, so request paths that carry the device id can be
     * compared exactly.
     */
    protected static final String DEVICE_ID = "device-1";
    protected final MockWebServer server = new MockWebServer();
    /** Path → answer; any other path answers 404. */
    protected final Map<String, MockResponse> answers = new ConcurrentHashMap<>();
    protected ActivityController<AppActivity> controller;
    protected AppActivity activity;

    @Before
    public void startServer() throws Exception {
        // These static instance fields would otherwise survive from one test to the next in the
        // same JVM, keeping state built against an earlier activity and server. Nulling them by
        // reflection makes each test build fresh ones. Class.forName or getDeclaredField throws if
        // a class or its field is renamed.
        for (String name : new String[]{"unnamed.SafeQueryManager", "unnamed.WebViewManager", "unnamed.AdManager"}) {
            java.lang.reflect.Field instance = Class.forName(name).getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // Granted before launch, so the activity starts as on a device where these permissions
        // were already allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, DEVICE_ID);
        // Runs on the server's own thread, hence the ConcurrentHashMap. The lookup uses the
        // encoded path without the query, so a request for /user/config?gameId=hongbao matches the
        // key /user/config.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                MockResponse answer = answers.get(request.getRequestUrl().encodedPath());
                return answer != null ? answer : new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        // Only scheme, host and port change, while path and query survive. A request to any https
        // host for /game/config?gameId=hongbao therefore reaches the mock server as exactly that
        // path and query.
        HttpUtil.setClient(new OkHttpClient.Builder().addInterceptor(chain -> {
            HttpUrl url = chain.request().url().newBuilder().scheme("http")
                    .host(server.getHostName()).port(server.getPort()).build();
            return chain.proceed(chain.request().newBuilder().url(url).build());
        }).build());
    }

    @After
    public void stopServer() throws IOException {
        // Frees the port; JUnit makes a new test instance, and with it a new server, for every
        // test.
        server.shutdown();
    }

    protected void answer(String path, String body) {
        answers.put(path, new MockResponse().setBody(body));
    }

    protected AppActivity launch() {
        // setup runs create, start, postCreate, resume and visible, so the activity is on screen
        // when this returns.
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        activity = controller.get();
        return activity;
    }

    /** Launches and marks the web client ready, as the game does once loaded. */
    protected AppActivity launchReady() {
        launch();
        // Signals the bridge as the game would once loaded; idle then lets the main looper run
        // whatever that signal posted.
        com.quavonex.hongbao.bridge.NativeBridge.xm_nativebridge_clientready();
        idle();
        return activity;
    }

    /** Installs an app with a launcher activity. */
    protected static void installApp(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // installPackage alone makes the package known but gives it nothing to launch. The resolve
        // info below answers a MAIN/LAUNCHER query restricted to this package, which is the query
        // Android's launch-intent lookup makes.
        packageManager.installPackage(info);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = packageName;
        launcher.activityInfo.name = packageName + ".Main";
        packageManager.addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName), launcher);
    }

    /** The next request to a path that starts with that prefix, skipping the others. */
    protected RecordedRequest takeRequest(String pathPrefix) throws InterruptedException {
        RecordedRequest request;
        do {
            // Waits up to five seconds per request. A timeout returns null and ends the loop, so
            // callers get null instead of hanging when no matching request arrives.
            request = server.takeRequest(5, TimeUnit.SECONDS);
        } while (request != null && !request.getPath().startsWith(pathPrefix));
        return request;
    }

    protected void idle() {
        // Runs every task already due on the paused main looper, including ones those tasks post,
        // without advancing the fake clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 500 times, 10 ms apart (about five seconds), idling the looper each round so
        // work posted back from background threads can run. The final assertTrue fails the test if
        // the condition never held.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    protected static List<String> log() {
        // Messages from every tag, in logging order; ShadowLog keeps them for the whole test.
        return ShadowLog.getLogs().stream().map(item -> item.msg).collect(Collectors.toList());
    }

    protected static boolean logged(String text) {
        return log().stream().anyMatch(msg -> msg.contains(text));
    }

    /** Scripts that the web client ran, in order. */
    protected static List<String> scripts() {
        // Depends on the app logging each script with this prefix as it is evaluated. The message
        // "evaluateJs: a()" yields "a()".
        return log().stream().filter(msg -> msg.startsWith("evaluateJs: "))
                .map(msg -> msg.substring("evaluateJs: ".length())).collect(Collectors.toList());
    }

    protected static Intent nextStartedActivity() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The first view of that type under root, or the TextView showing that text. */
    protected static <T extends View> T find(View root, Class<T> type, String text) {
        // When text is given, the type must be TextView or a subclass, because the match is cast
        // to TextView. The search is depth-first, so the first match in child order wins.
        if (type.isInstance(root) && (text == null || ((TextView) root).getText().toString().equals(text))) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
