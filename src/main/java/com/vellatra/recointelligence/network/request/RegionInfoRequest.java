/*
 * Builds the log string for an info check from a JSONObject body. Only its info_id and region_id
 * are kept, as integers, before the native library adds the request type and the current time in
 * seconds.
 */
package com.vellatra.recointelligence.network.request;

import com.vellatra.recointelligence.util.Logger;
import com.vellatra.recointelligence.jni.RINative;

import org.json.JSONException;
import org.json.JSONObject;

public class RegionInfoRequest extends NetworkRequest {
    private final String logTag = this.getClass().getSimpleName();

    public RegionInfoRequest(int requestType) {
        super(requestType);
    }

    public RegionInfoRequest(int requestType, RINative nativeLib) {
        super(requestType, nativeLib);
    }

    private String buildLogJson(JSONObject data){
        JSONObject logJson = new JSONObject();
        try {
            logJson.put("info_id", data.getInt("info_id"));
            logJson.put("region_id", data.getInt("region_id"));
        } catch (JSONException e) {
            e.printStackTrace();
            // A missing or non-integer field makes the whole log content null, and that null is
            // still passed to the native call.
            return null;
        }

        return logJson.toString();
    }

    @Override
    public String generateLogString(Object body) {
        long currentTime = currentTimeSeconds();
        String logString = buildLogJson((JSONObject)body);
        Logger.di(logTag, "generateLogString, logString: " + logString);

        return nativeLib.generateLogString(requestType, currentTime, logString);
    }
}
