/*
 * Wraps a built request and runs it asynchronously on HttpUtil's client. It reads the whole body
 * as a string and passes it, or an error, to a ResponseCallback. The id argument is always 0.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 执行请求，非 2xx 视为错误，回调在主线程
 */
public class RequestCall {
    /**
     * Static, so every RequestCall posts through the same main-looper handler.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Request request;

    RequestCall(Request request) {
        this.request = request;
    }

    public void execute(ResponseCallback callback) {
        HttpUtil.client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure passes the OkHttp call and exception through unchanged.
                mainHandler.post(() -> callback.onError(call, e, 0));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read in full on the OkHttp thread before the status check, so error
                // bodies are read too. string() also closes the response.
                String body = response.body().string();
                if (response.isSuccessful()) {
                    mainHandler.post(() -> callback.onResponse(body, 0));
                } else {
                    // Example: a 404 produces the message "HTTP 404 " followed by the request url.
                    IOException e = new IOException("HTTP " + response.code() + " " + request.url());
                    mainHandler.post(() -> callback.onError(call, e, 0));
                }
            }
        });
    }
}
