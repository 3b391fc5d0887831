/*
 * Downloads a package with the shared OkHttp client into the app's external downloads directory as
 * appid.apk, overwriting any file with that name. It reports whole-percent progress and completion
 * to a listener. installApk hands the finished path to the system installer. Because the name
 * comes from appid, DownloadInfoUtil lists the same files by appid.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 下载游戏安装包到应用的下载目录，进度和完成回调在主线程
 */
public class DownloadManager {
    private static DownloadManager instance;
    /**
     * Listener calls are posted to the main looper, because OkHttp runs its callbacks on its own
     * thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface DownloadListener {
        void onProgress(float progress);

        void onComplete(File file);
    }

    public static DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    public void download(Activity activity, String url, String appid, String title, DownloadListener listener) {
        AppLog.info("下载 " + title + ": " + url);
        // The same appid always maps to the same file, so a new download replaces the earlier one.
        File file = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), appid + ".apk");
        HttpUtil.client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                AppLog.error("下载失败 " + url + ": " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-2xx response is logged and closed, and the listener gets no call. A
                // network failure above also only logs.
                if (!response.isSuccessful()) {
                    AppLog.error("下载失败 " + url + ": HTTP " + response.code());
                    response.close();
                    return;
                }
                ResponseBody body = response.body();
                // contentLength is -1 when the length is unknown. The total > 0 check below then
                // keeps percent at 0.
                long total = body.contentLength();
                long done = 0;
                int lastPercent = -1;
                byte[] buffer = new byte[8192];
                try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                        done += len;
                        // Example: total 200000 and done 50000 give 25. Multiplying before
                        // dividing keeps precision, and long arithmetic avoids overflow on large
                        // files.
                        int percent = total > 0 ? (int) (done * 100 / total) : 0;
                        // Posts only when the percent changes, so the listener gets at most about
                        // 101 progress calls however many chunks arrive.
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            mainHandler.post(() -> listener.onProgress(percent));
                        }
                    }
                }
                // Posted after the try-with-resources block has closed both streams, so the file
                // is complete when the listener receives it.
                mainHandler.post(() -> listener.onComplete(file));
            }
        });
    }

    public void installApk(Activity activity, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
        // NEW_TASK lets the installer start in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}
