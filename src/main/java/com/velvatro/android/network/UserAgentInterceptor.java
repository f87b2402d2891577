/*
 * OkHttp interceptor that replaces the User-Agent header on every request with one stored string.
 * setUserAgent changes that string for requests made afterwards.
 */
package com.velvatro.android.network;

import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

public class UserAgentInterceptor implements Interceptor {

    private String userAgent;

    public UserAgentInterceptor(String postfix) {
        userAgent = postfix;
    }

    public void setUserAgent(String postfix) {
        userAgent = postfix;
    }

    @Override
    public Response intercept(final Interceptor.Chain chain) throws IOException {

        Request originalRequest = chain.request();
        // Removing before adding leaves exactly one User-Agent value; addHeader alone would append
        // a second.
        Request requestWithUserAgent = originalRequest.newBuilder()
                .removeHeader("User-Agent")
                .addHeader("User-Agent", userAgent)
                .build();

        return chain.proceed(requestWithUserAgent);
    }
}
