/*
 * Volley success listener that passes the response to the builder's callback; the cast to String
 * holds because StringRequest delivers strings.
 */
package com.vellatra.client;

import com.android.volley.Response;

class HttpSuccessCallback implements Response.Listener {

    final HttpRequestBuilder builder;

    HttpSuccessCallback(HttpRequestBuilder builder) {
        this.builder = builder;
    }

    public void notifySuccess(String response){
        builder.listener.onSuccess(response);
    }

    @Override
    public void onResponse(Object response) {
        notifySuccess((String)response);
    }
}
