/*
 * Builds a POST whose body is the given string with the given media type. Set url, content and
 * mediaType before build, because build reads the fields as they are at that moment.
 */
package unnamed;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

public class PostStringRequestBuilder extends RequestBuilder {
    private String content;
    private MediaType mediaType;

    public PostStringRequestBuilder content(String content) {
        this.content = content;
        return this;
    }

    public PostStringRequestBuilder mediaType(MediaType mediaType) {
        this.mediaType = mediaType;
        return this;
    }

    @Override
    public RequestCall build() {
        return new RequestCall(new Request.Builder().url(url).post(RequestBody.create(mediaType, content)).build());
    }
}
