/*
 * Gathers the URL, method, headers and form parameters for one HTTP call. send wraps them in an
 * HttpBuilderRequest whose success and error adapters route Volley's result to the
 * HttpResponseCallback. The request reads this builder's header and parameter maps directly and
 * goes onto the queue of the process-wide HttpRequestManager.
 */
package com.vellatra.client;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;

public class HttpRequestBuilder {

    HttpResponseCallback listener;
    HashMap params;
    HashMap headers;

    private String url;

    private Context context;
    private int timeoutMs;
    private int maxRetries;
    private int method;

    public HttpRequestBuilder(Context context, HttpResponseCallback listener, String url) {
        this(context, listener, url, Request.Method.POST);
    }

    public HttpRequestBuilder(Context context, HttpResponseCallback listener, String url, int method) {
        this.context = context;
        this.listener = listener;
        this.params = new HashMap();
        this.headers = new HashMap();

        this.url = url;
        // Any method other than GET or POST is turned into POST; for example, a PUT request goes
        // out as POST.
        if(method != Request.Method.GET && method != Request.Method.POST) {
            method = Request.Method.POST;
        }
        this.method = method;
        this.timeoutMs = 15000;
        this.maxRetries = 2;
    }

    public void send() {
        HttpErrorCallback errorCallback = new HttpErrorCallback(this);
        HttpSuccessCallback successCallback = new HttpSuccessCallback(this);
        StringRequest request = new HttpBuilderRequest(this, this.method, this.url, successCallback, errorCallback);
        // Each attempt waits 15000 ms, and the zero backoff keeps that fixed, so two retries allow
        // three attempts, roughly 45 seconds of timeouts in all.
        request.setRetryPolicy(new DefaultRetryPolicy(this.timeoutMs, this.maxRetries, 0f));
        HttpRequestManager requestManager = HttpRequestManager.getInstance(this.context);
        requestManager.addRequest(request);
    }

    public void addParam (String key, String value) {
        this.params.put(key, value);
    }

    public void addHeader(String key, String value) {
        this.headers.put(key, value);
    }
}
