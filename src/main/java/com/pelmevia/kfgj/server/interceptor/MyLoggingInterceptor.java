/*
 * Times each call around chain.proceed and writes one log line once the response comes back.
 */
package com.pelmevia.kfgj.server.interceptor;

import com.pelmevia.kfgj.utils.LogUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Logs each request's method, URL, status and time.
 */
public class MyLoggingInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // nanoTime is monotonic, so clock changes don't distort the measured time.
        long start = System.nanoTime();
        Response response = chain.proceed(request);
        // Nanoseconds divided by 1,000,000 gives whole milliseconds, truncated: 12,345,678 ns logs
        // as 12ms. The time runs until the response returns from proceed. If proceed throws,
        // nothing is logged.
        LogUtils.i(request.method() + " " + request.url() + " -> " + response.code()
                + " (" + (System.nanoTime() - start) / 1000000 + "ms)");
        return response;
    }
}
