/*
 * Turns a BeaconSpot body into its JSON form and passes it to the native library with this
 * request's type and the current time in seconds; the native library returns the final log string.
 * Responses get the base class's handling, which only logs.
 */
package com.vellatra.recointelligence.network.request;

import com.vellatra.recointelligence.b.BeaconSpot;
import com.vellatra.recointelligence.util.Logger;
import com.vellatra.recointelligence.jni.RINative;

public class BeaconReportRequest extends NetworkRequest{
    private final String logTag = this.getClass().getSimpleName();

    public BeaconReportRequest(int requestType) {
        super(requestType);
    }

    public BeaconReportRequest(int requestType, RINative nativeLib) {
        super(requestType, nativeLib);
    }

    @Override
    public String generateLogString(Object body) {
        long currentTime = currentTimeSeconds();
        String logString = ((BeaconSpot)body).toJSONString();

        Logger.di(logTag, "generateLogString, logString: " + logString);

        return nativeLib.generateLogString(requestType, currentTime, logString);
    }
}
