/*
 * Builds a GET request: it parses the base url with HttpUrl.get and appends each added parameter
 * as an encoded query pair, in insertion order. Adding a key a second time replaces the value but
 * keeps the key's first position. For example, base path /game/config with gameId=hongbao becomes
 * /game/config?gameId=hongbao.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;

public class GetRequestBuilder extends RequestBuilder {
    private final Map<String, String> params = new LinkedHashMap<>();

    public GetRequestBuilder addParam(String key, String value) {
        params.put(key, value);
        return this;
    }

    @Override
    public RequestCall build() {
        HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            builder.addQueryParameter(param.getKey(), param.getValue());
        }
        return new RequestCall(new Request.Builder().url(builder.build()).build());
    }
}
