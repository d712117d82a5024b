/*
 * Gathers the URL, method, headers, form parameters, timeout and retry count for one HTTP call.
 * send wraps them in a BuilderRequest whose adapters route Volley's result to the
 * ResponseCallback, then queues it on the process-wide RequestManager. The request reads this
 * builder's maps directly.
 */
package com.vellatra.volley;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;

public class RequestBuilder {

    ResponseCallback listener;
    HashMap params;
    HashMap headers;

    private String url;

    private Context context;
    private int timeoutMs;
    private int maxRetries;
    private int method;

    public RequestBuilder(Context context, ResponseCallback listener, String url) {
        this(context, listener, url, Request.Method.POST);
    }

    public RequestBuilder(Context context, ResponseCallback listener, String url, int method) {
        this.context = context;
        this.listener = listener;
        this.params = new HashMap();
        this.headers = new HashMap();

        this.url = url;
        // Any method other than GET or POST becomes POST, so a PUT goes out as POST.
        if(method != Request.Method.GET && method != Request.Method.POST) {
            method = Request.Method.POST;
        }
        this.method = method;
        this.timeoutMs = 15000;
        this.maxRetries = 2;
    }

    public void send() {
        ErrorCallback errorCallback = new ErrorCallback(this);
        SuccessCallback successCallback = new SuccessCallback(this);
        StringRequest request = new BuilderRequest(this, this.method, this.url, successCallback, errorCallback);
        // With the defaults, each attempt waits 15000 ms and the zero backoff keeps that fixed, so
        // two retries give three attempts.
        request.setRetryPolicy(new DefaultRetryPolicy(this.timeoutMs, this.maxRetries, 0f));
        RequestManager requestManager = RequestManager.getInstance(this.context);
        requestManager.addRequest(request);
    }

    public void setTimeout (int timeoutMs) {
        // Zero or negative values are ignored, and the previous timeout stays.
        if (timeoutMs > 0) {
            this.timeoutMs = timeoutMs;
        }
    }

    public void addParam (String key, String value) {
        this.params.put(key, value);
    }

    public void setMaxRetries (int tryNum) {
        // Zero means a single attempt with no retry; negative values are ignored.
        if (tryNum >= 0) {
            this.maxRetries = tryNum;
        }
    }

    public void addHeader(String key, String value) {
        this.headers.put(key, value);
    }
}
