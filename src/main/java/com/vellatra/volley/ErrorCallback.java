/*
 * Volley error listener that wraps the error's message in a VolleyException and passes it to the
 * builder callback's onFailure.
 */
package com.vellatra.volley;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class ErrorCallback implements Response.ErrorListener {

    final RequestBuilder builder;

    ErrorCallback(RequestBuilder builder) {
        this.builder = builder;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        VolleyException exception = new VolleyException(error.getMessage());
        builder.listener.onFailure(exception);
    }
}
