/*
 * Serializes a BeaconSpot body to JSON and passes it to the native library with the request type
 * and the current time in seconds to get the log string. Replies and failures fall through to the
 * base class, which only logs them.
 */
package com.vellatra.recointelligence.network.request;

import com.vellatra.recointelligence.b.BeaconSpot;
import com.vellatra.recointelligence.util.Logger;
import com.vellatra.recointelligence.jni.RINative;

public class BeaconSendRequest extends NetworkRequest{
    private final String logTag = this.getClass().getSimpleName();

    public BeaconSendRequest(int requestType) {
        super(requestType);
    }

    public BeaconSendRequest(int requestType, RINative nativeLib) {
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
