/*
 * Base for fluent request builders: url stores the address and returns the builder, and each
 * subclass turns it into a RequestCall in build.
 */
package unnamed;

public abstract class RequestBuilder {
    protected String url;

    public RequestBuilder url(String url) {
        this.url = url;
        return this;
    }

    public abstract RequestCall build();
}
