/*
 * Holds the shared OkHttp client that RequestCall and DownloadManager use, which setClient can
 * replace. It also hands out new GET or string-POST builders.
 */
package unnamed;

import okhttp3.OkHttpClient;

public class HttpUtil {
    static OkHttpClient client = new OkHttpClient();

    public static void setClient(OkHttpClient okHttpClient) {
        // Call this before requests start; calls that are already enqueued keep the old client.
        client = okHttpClient;
    }

    public static RequestBuilder get() {
        return new GetRequestBuilder();
    }

    public static RequestBuilder postString() {
        return new PostStringRequestBuilder();
    }
}
