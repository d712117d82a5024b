/*
 * Builds the log string for a beacon-info request from a BeaconSpot and routes the server's reply
 * back to the listener. The payload given to the response handler must be that same BeaconSpot,
 * because both success and failure cast it back and pass it to the listener, so the caller can
 * match the answer to its spot.
 */
package com.vellatra.recointelligence.network.request;

import com.vellatra.recointelligence.b.BeaconSpot;
import com.vellatra.recointelligence.util.Logger;
import com.vellatra.recointelligence.jni.RINative;
import com.vellatra.recointelligence.network.RINetworkResult;
import com.vellatra.recointelligence.network.ResponseListener;

import org.json.JSONObject;

public class BeaconInfoRequest extends NetworkRequest{
    private final String logTag = this.getClass().getSimpleName();

    public BeaconInfoRequest(int requestType) {
        super(requestType);
    }

    public BeaconInfoRequest(int requestType, RINative nativeLib) {
        super(requestType, nativeLib);
    }

    @Override
    protected void processResponse(RINetworkResult data, Object payload, ResponseListener callback) {
        Logger.di(logTag, "processResponse");
        // The resolved data is expected to be a JSONObject, and it reaches onReceiveInfo
        // unchanged.
        JSONObject result = (JSONObject)data.getData();
        callback.onReceiveInfo((BeaconSpot)payload, result);
    }

    @Override
    protected void handleFailure(Object payload, ResponseListener callback) {
        super.handleFailure(payload, callback);
        callback.onReceiveInfoFail((BeaconSpot)payload);
    }

    @Override
    public String generateLogString(Object body) {
        long currentTime = currentTimeSeconds();
        String logString = ((BeaconSpot)body).toJSONString();
        Logger.di(logTag, "generateLogString, logString: " + logString);

        return nativeLib.generateLogString(requestType, currentTime, logString);
    }
}
