/*
 * Copies a fixed set of header values, collected once through the Builder, onto each outgoing
 * request before passing it down the chain.
 */
package com.pelmevia.kfgj.server.interceptor;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the same header values to every request.
 */
public class MyBasicParamsInterceptor implements Interceptor {

    /**
     * Insertion order is kept, and a key added twice keeps only its last value.
     */
    private final Map<String, String> headerParams = new LinkedHashMap<>();

    /**
     * Private, so instances come only from the Builder.
     */
    private MyBasicParamsInterceptor() {
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder();
        for (Map.Entry<String, String> header : headerParams.entrySet()) {
            // header() replaces any header of the same name already on the request. A null value
            // is sent as an empty string.
            builder.header(header.getKey(), header.getValue() == null ? "" : header.getValue());
        }
        return chain.proceed(builder.build());
    }

    public static class Builder {
        /**
         * The Builder holds one instance and build() returns that same object, so headers added
         * after build() still reach it.
         */
        private final MyBasicParamsInterceptor interceptor = new MyBasicParamsInterceptor();

        public Builder addHeaderParams(String key, String value) {
            interceptor.headerParams.put(key, value);
            return this;
        }

        public MyBasicParamsInterceptor build() {
            return interceptor;
        }
    }
}
