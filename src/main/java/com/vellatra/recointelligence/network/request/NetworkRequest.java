/*
 * Base for every request kind. It holds the request type and native library, and subclasses supply
 * generateLogString. generateResponseHandler wraps this request, a key, a payload and a listener
 * in a ResponseHandler. That handler later calls back into processResult, processResponse or
 * handleFailure, which here only log until a subclass overrides them.
 */
package com.vellatra.recointelligence.network.request;

import com.vellatra.recointelligence.util.Logger;
import com.vellatra.recointelligence.jni.RINative;
import com.vellatra.recointelligence.network.RINetworkResult;
import com.vellatra.recointelligence.network.ResponseListener;
import com.vellatra.volley.ResponseCallback;

public abstract class NetworkRequest {
    protected int requestType;
    protected RINative nativeLib;
    /**
     * Package-private so that ResponseHandler can log under the concrete subclass's name.
     */
    final String tag = this.getClass().getSimpleName();

    public NetworkRequest(int requestType) {
        this(requestType, RINative.getInstance());
    }

    public NetworkRequest(int requestType, RINative nativeLib) {
        this.requestType = requestType;
        this.nativeLib = nativeLib;
    }

    protected long currentTimeSeconds(){
        // Integer division drops the milliseconds, so 12,345 ms becomes 12.
        return System.currentTimeMillis() / 1000L;
    }

    public abstract String generateLogString(Object body);

    public ResponseCallback generateResponseHandler(String key, Object payload, ResponseListener callback){
        Logger.di(tag, "generateResponseHandler");
        return new ResponseHandler(this,  key, payload, callback);
    }

    protected void processResult(RINetworkResult data) {
        processResponse(data, null, null);
    }

    protected void processResponse(RINetworkResult data, Object payload, ResponseListener callback) {
        Logger.di(tag, "processResponse");
    }

    protected void handleFailure(Object payload, ResponseListener callback) {
        Logger.di(tag, "handleFailure");
    }
}
