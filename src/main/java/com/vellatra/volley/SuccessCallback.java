/*
 * Volley success listener that passes the response to the builder's callback; the String cast
 * holds because StringRequest delivers strings.
 */
package com.vellatra.volley;

import com.android.volley.Response;

class SuccessCallback implements Response.Listener {

    final RequestBuilder builder;

    SuccessCallback(RequestBuilder builder) {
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
