/*
 * Holds the answer to a call: the request it answers, the status code and message, header pairs
 * and the body text, all set through Builder. Only code and body have getters. toString gives the
 * header count rather than the header values, and the body in full.
 */
package ru.pelraro.mrgservice.internal.api;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.mrgservice.utils.MRGSPair;

public final class HttpResponse {
    private final HttpRequest request;
    private final int code;
    private final String message;
    private final List<MRGSPair<String, String>> headers;
    private final String body;

    private HttpResponse(Builder builder) {
        this.request = builder.request;
        this.code = builder.code;
        this.message = builder.message;
        // The response keeps the builder's own header list rather than a copy, unlike HttpRequest,
        // so it shares that list with the builder.
        this.headers = builder.headers;
        this.body = builder.body;
    }

    public int code() {
        return code;
    }

    public String body() {
        return body;
    }

    @Override
    public String toString() {
        return "HttpResponse{code=" + code + ", message=" + message + ", headers=" + headers.size() + ", body=" + body + '}';
    }

    public static final class Builder {
        private HttpRequest request;
        /**
         * Left at 0 when code is never set.
         */
        private int code;
        private String message;
        private final List<MRGSPair<String, String>> headers = new ArrayList<>();
        private String body;

        public Builder request(HttpRequest request) {
            this.request = request;
            return this;
        }

        public Builder code(int code) {
            this.code = code;
            return this;
        }

        public Builder message(String message) {
            this.message = message;
            return this;
        }

        public Builder addHeader(String name, String value) {
            headers.add(new MRGSPair<>(name, value));
            return this;
        }

        public Builder body(String body) {
            this.body = body;
            return this;
        }

        public HttpResponse build() {
            return new HttpResponse(this);
        }
    }
}
