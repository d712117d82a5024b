/*
 * Sends no content of its own. The body is ignored, and an empty log string, the request type and
 * the current time in seconds go to the native library. Responses use the base class defaults.
 */
package com.vellatra.recointelligence.network.request;

import com.vellatra.recointelligence.util.Logger;
import com.vellatra.recointelligence.jni.RINative;

public class StatusRequest extends NetworkRequest {
    private final String logTag = this.getClass().getSimpleName();
    public StatusRequest(int requestType) {
        super(requestType);
    }

    public StatusRequest(int requestType, RINative nativeLib) {
        super(requestType, nativeLib);
    }

    @Override
    public String generateLogString(Object body) {
        long currentTime = currentTimeSeconds();
        String logString = "";
        Logger.di(logTag, "generateLogString");
        return nativeLib.generateLogString(requestType, currentTime, logString);
    }
}
