/*
 * Scans the app's external downloads directory, where DownloadManager saves packages as appid.apk.
 * It returns JSON that maps each .apk base name to its last-modified time, keeping only files
 * modified at or after begintime.
 */
package unnamed;

import android.content.Context;
import android.os.Environment;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadInfoUtil {

    /**
     * 下载目录中 begintime 及之后下载的安装包：appid → 下载时间（毫秒）
     */
    public static JSONObject getDownloadApkInfo(Context context, long begintime) {
        JSONObject info = new JSONObject();
        File[] files = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).listFiles();
        // listFiles returns null when the path is not a readable directory; that case gives an
        // empty object.
        if (files == null) {
            return info;
        }
        for (File file : files) {
            String name = file.getName();
            if (name.endsWith(".apk") && file.lastModified() >= begintime) {
                try {
                    // Strips the four-character suffix, so "game.apk" becomes the key "game".
                    info.put(name.substring(0, name.length() - ".apk".length()), file.lastModified());
                } catch (JSONException e) {
                    AppLog.error("getDownloadApkInfo: " + e.getMessage());
                }
            }
        }
        return info;
    }
}
