/*
 * Callback that receives either the response body string or a VolleyException for one request.
 */
package com.vellatra.volley;

public interface ResponseCallback {
    void onSuccess(String response);
    void onFailure(VolleyException exception);
}
