/*
 * Lazily creates one Volley request queue per process behind a synchronized singleton. The context
 * given on the first getInstance call builds the queue, and later contexts are ignored.
 */
package com.vellatra.client;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class HttpRequestManager {

    private static HttpRequestManager instance = null;
    private static Context appContext;

    private RequestQueue queue;

    private HttpRequestManager(Context context) {
        this.appContext = context;
        // Builds the queue at construction, so addRequest can use the field without a null check.
        this.queue = getRequestQueue();
    }

    public static synchronized HttpRequestManager getInstance (Context context) {
        if (instance == null) {
            instance = new HttpRequestManager(context);
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        if (queue == null) {
            queue = Volley.newRequestQueue(appContext);
        }
        return queue;
    }

    public void addRequest(Request request) {
        queue.add(request);
    }

}
