/*
 * Result callback for RequestCall. Exactly one of the two methods runs per request, on the main
 * thread, with id 0.
 */
package unnamed;

import okhttp3.Call;

public interface ResponseCallback {
    void onError(Call call, Exception e, int id);

    void onResponse(String response, int id);
}
