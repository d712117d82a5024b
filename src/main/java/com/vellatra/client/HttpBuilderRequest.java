/*
 * Volley string request taking its headers and form parameters from the HttpRequestBuilder that
 * created it.
 */
package com.vellatra.client;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

class HttpBuilderRequest extends StringRequest {

    final HttpRequestBuilder builder;

    HttpBuilderRequest(HttpRequestBuilder builder,
                   int method,
                   String url,
                   Response.Listener listener,
                   Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);

        this.builder = builder;
    }

    @Override
    public Map getHeaders() {
        return this.builder.headers;
    }

    @Override
    protected Map getParams() {
        // Volley sends these as a form body for POST; a GET request carries no body.
        return builder.params;
    }
}
