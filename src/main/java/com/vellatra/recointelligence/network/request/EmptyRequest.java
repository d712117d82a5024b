/*
 * Produces a log string with no content. The body is ignored, and an empty string goes to the
 * native library together with the request type and the current time in seconds.
 */
package com.vellatra.recointelligence.network.request;

import com.vellatra.recointelligence.util.Logger;
import com.vellatra.recointelligence.jni.RINative;

public class EmptyRequest extends NetworkRequest {
    private final String logTag = this.getClass().getSimpleName();
    public EmptyRequest(int requestType) {
        super(requestType);
    }

    public EmptyRequest(int requestType, RINative nativeLib) {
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
