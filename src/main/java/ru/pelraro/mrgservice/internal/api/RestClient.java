/*
 * Treats an interceptor chain as an index into a list that is fixed when the client is built. The
 * constructor copies the builder's interceptors and appends CallServerInterceptor last.
 * Call.execute starts a RealChain at index 0. Each proceed hands interceptor[index] a new chain at
 * index+1 that carries the request it was given. An interceptor that proceeds twice, as
 * RetryRequestInterceptor does, therefore reaches the same next step each time. Both timeouts come
 * from the builder and are read by every step through its chain.
 */
package ru.pelraro.mrgservice.internal.api;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Runs a request through its interceptors in the order added, then CallServerInterceptor, which
 * sends it.
 */
public final class RestClient {
    /**
     * 30000 ms is 30 seconds, used for both connect and read unless the builder sets others.
     */
    private static final int DEFAULT_TIMEOUT_MILLIS = 30000;

    private final int connectTimeoutMillis;
    private final int readTimeoutMillis;
    private final List<Interceptor> interceptors;

    /**
     * With an empty builder, CallServerInterceptor is the only step.
     */
    public RestClient() {
        this(new Builder());
    }

    private RestClient(Builder builder) {
        this.connectTimeoutMillis = builder.connectTimeoutMillis;
        this.readTimeoutMillis = builder.readTimeoutMillis;
        // Copying detaches the client from its builder, so interceptors added to the builder later
        // do not reach this client.
        this.interceptors = new ArrayList<>(builder.interceptors);
        this.interceptors.add(new CallServerInterceptor());
    }

    public Call newCall(HttpRequest request) {
        return new Call(request);
    }

    /**
     * An inner class, so it reads this client's interceptor list and timeouts. Nothing marks a
     * Call as spent, so each execute sends the request again.
     */
    public final class Call {
        private final HttpRequest request;

        private Call(HttpRequest request) {
            this.request = request;
        }

        public HttpResponse execute() throws IOException {
            // The index-0 chain proceeding with its own request is what enters the first
            // interceptor.
            return new RealChain(0, request).proceed(request);
        }
    }

    private final class RealChain implements Interceptor.Chain {
        /**
         * Position in the interceptor list of the step this chain's proceed runs next.
         */
        private final int index;
        private final HttpRequest request;

        RealChain(int index, HttpRequest request) {
            this.index = index;
            this.request = request;
        }

        @Override
        public HttpRequest request() {
            return request;
        }

        @Override
        public HttpResponse proceed(HttpRequest request) throws IOException {
            // Only the chain handed to CallServerInterceptor has index equal to the list size.
            // With one added interceptor the list has 2 entries, and chain 2 proceeding throws
            // here.
            if (index >= interceptors.size()) {
                throw new IllegalStateException("No interceptor after the last one");
            }
            // A fresh chain per step means the next step's chain.request() returns the request
            // passed here, which may be a rebuilt one, not the original.
            return interceptors.get(index).intercept(new RealChain(index + 1, request));
        }

        @Override
        public int connectTimeoutMillis() {
            return connectTimeoutMillis;
        }

        @Override
        public int readTimeoutMillis() {
            return readTimeoutMillis;
        }
    }

    public static final class Builder {
        private int connectTimeoutMillis = DEFAULT_TIMEOUT_MILLIS;
        private int readTimeoutMillis = DEFAULT_TIMEOUT_MILLIS;
        private final List<Interceptor> interceptors = new ArrayList<>();

        public Builder connectTimeout(long timeout, TimeUnit unit) {
            // TimeUnit saturates at Long.MAX_VALUE, but the int cast does not: more than
            // Integer.MAX_VALUE ms, about 24.8 days, wraps to an unrelated value.
            connectTimeoutMillis = (int) unit.toMillis(timeout);
            return this;
        }

        public Builder readTimeout(long timeout, TimeUnit unit) {
            readTimeoutMillis = (int) unit.toMillis(timeout);
            return this;
        }

        /**
         * The order of adding is the order of running, so the first one added sees the request
         * first and the response last.
         */
        public Builder addInterceptor(Interceptor interceptor) {
            interceptors.add(interceptor);
            return this;
        }

        public RestClient build() {
            return new RestClient(this);
        }
    }
}
