/*
 * Callback that receives either the response body string or a ClientException for one request.
 */
package com.vellatra.client;

public interface HttpResponseCallback {
    void onSuccess(String response);
    void onFailure(ClientException exception);
}
