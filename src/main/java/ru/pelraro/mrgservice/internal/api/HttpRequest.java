/*
 * Holds one HTTP request made of a URL, a method, header pairs, an optional body and a persistent
 * flag, and lets no setter change it once built. Builder gathers the values through chained calls,
 * and build checks only that a URL was given. newBuilder works the other way: it seeds a fresh
 * Builder from an existing request, so a step such as an interceptor can add a header and build a
 * new request while the old one stays as it was. Body pairs content text with a MediaType.
 */
package ru.pelraro.mrgservice.internal.api;

import java.io.IOException;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.pelraro.mrgservice.utils.MRGSPair;

/**
 * An immutable request; persistent ones are kept and sent again after a failure.
 */
public final class HttpRequest {
    /**
     * Builder starts at GET, so a request that never calls method or post is sent as GET.
     */
    public enum Method { GET, POST, DELETE }

    private final URL url;
    private final Method method;
    private final List<MRGSPair<String, String>> headers;
    private final Body body;
    private final boolean persistent;

    private HttpRequest(Builder builder) {
        this.url = builder.url;
        this.method = builder.method;
        // The builder's list is copied before it is wrapped, so headers added to the same Builder
        // after build do not show up in a request already built.
        this.headers = Collections.unmodifiableList(new ArrayList<>(builder.headers));
        this.body = builder.body;
        this.persistent = builder.persistent;
    }

    public URL url() {
        return url;
    }

    public Method method() {
        return method;
    }

    public List<MRGSPair<String, String>> headers() {
        return headers;
    }

    public Body body() {
        return body;
    }

    /**
     * The body's media type, or null without a body.
     */
    public MediaType mediaType() {
        return body != null ? body.mediaType : null;
    }

    public boolean persistent() {
        return persistent;
    }

    /**
     * The new builder gets its own header list but shares the same Body object, whose fields are
     * final.
     */
    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.url = url;
        builder.method = method;
        builder.headers.addAll(headers);
        builder.body = body;
        builder.persistent = persistent;
        return builder;
    }

    public static final class Builder {
        private URL url;
        private Method method = Method.GET;
        private final List<MRGSPair<String, String>> headers = new ArrayList<>();
        private Body body;
        private boolean persistent;

        public Builder url(String url) {
            try {
                this.url = new URL(url);
            } catch (MalformedURLException e) {
                // The checked MalformedURLException becomes unchecked, so a chain of builder calls
                // needs no try block; the bad text is kept in the message.
                throw new IllegalArgumentException("Bad url: " + url, e);
            }
            return this;
        }

        /**
         * Method and body are set together, so a later call with a null body drops any body set
         * before.
         */
        public Builder method(Method method, Body body) {
            this.method = method;
            this.body = body;
            return this;
        }

        /**
         * A POST with no body leaves mediaType() returning null.
         */
        public Builder post() {
            return method(Method.POST, null);
        }

        public Builder post(Body body) {
            return method(Method.POST, body);
        }

        /**
         * Headers are appended, never replaced: adding the same name twice keeps both pairs, in
         * the order added.
         */
        public Builder addHeader(String name, String value) {
            headers.add(new MRGSPair<>(name, value));
            return this;
        }

        public Builder persistent(boolean persistent) {
            this.persistent = persistent;
            return this;
        }

        public HttpRequest build() {
            // URL is the only required value; method defaults to GET, body to null and persistent
            // to false.
            if (url == null) {
                throw new IllegalStateException("url == null");
            }
            return new HttpRequest(this);
        }
    }

    public static final class Body {
        /**
         * Package-private so mediaType() can read it directly.
         */
        final MediaType mediaType;
        final String content;

        private Body(MediaType mediaType, String content) {
            this.mediaType = mediaType;
            this.content = content;
        }

        public static Body create(MediaType mediaType, String content) {
            return new Body(mediaType, content);
        }

        /**
         * Writes the content as UTF-8.
         */
        public void writeTo(OutputStream out) throws IOException {
            // The whole text is encoded and written in one call; the stream is neither flushed nor
            // closed here, so that stays with the caller.
            out.write(content.getBytes(StandardCharsets.UTF_8));
        }
    }
}
