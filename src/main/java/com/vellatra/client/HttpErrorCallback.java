/*
 * Volley error listener that wraps the error's message in a ClientException and passes it to the
 * builder callback's onFailure.
 */
package com.vellatra.client;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class HttpErrorCallback implements Response.ErrorListener {

    final HttpRequestBuilder builder;

    HttpErrorCallback(HttpRequestBuilder builder) {
        this.builder = builder;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        ClientException exception = new ClientException(error.getMessage());
        builder.listener.onFailure(exception);
    }
}
