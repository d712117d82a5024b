package com.vellatra.volley;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds one Volley queue for the whole process. The queue is built with the application context of
 * the context passed to the first getInstance call.
 */
public class RequestManager {

    private static RequestManager instance = null;
    private static Context appContext;

    private RequestQueue queue;

    private RequestManager(Context context) {
        this.appContext = context.getApplicationContext();
        this.queue = getRequestQueue();
    }

    /**
     * Once the instance exists, the context argument is ignored.
     */
    public static synchronized RequestManager getInstance (Context context) {
        if (instance == null) {
            instance = new RequestManager(context);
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
