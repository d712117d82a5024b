/*
 * Handles one HTTP exchange for a NetworkRequest. A successful body is parsed as JSON, and its
 * "result" string is resolved by the native library using the request type and key. A result with
 * code 0 is passed back to the owning request. Transport failures go to the owner's handleFailure
 * with the stored payload and listener.
 */
package com.vellatra.recointelligence.network.request;

import com.vellatra.recointelligence.util.Logger;
import com.vellatra.recointelligence.network.RINetworkResult;
import com.vellatra.recointelligence.network.ResponseListener;
import com.vellatra.volley.ResponseCallback;
import com.vellatra.volley.VolleyException;

import org.json.JSONException;
import org.json.JSONObject;

class ResponseHandler implements ResponseCallback {
    private String key;
    private Object payload;
    private ResponseListener callback;
    final NetworkRequest owner;

    public ResponseHandler(NetworkRequest owner, String key, Object payload, ResponseListener callback){
        this.owner = owner;
        this.key = key;
        this.payload = payload;
        this.callback = callback;
    }

    @Override
    public void onSuccess(String response) {
        Logger.di(owner.tag, "onSuccess");
        Logger.di(owner.tag, "Response: " + response);
        JSONObject responseJson;
        try {
            responseJson = new JSONObject(response);
            String responseDataString = responseJson.getString("result");

            // A null result from the native call ends handling without any log or callback.
            RINetworkResult networkResult = owner.nativeLib.resolveResponseResult(owner.requestType, key, responseDataString);
            if (networkResult != null) {
                Logger.di(owner.tag, "code = " + networkResult.getCode() + " type = " + networkResult.getLogType() + " data = " + networkResult.getData());
                if(networkResult.getCode() == 0){
                    // Without a payload the owner's processResult runs, which calls
                    // processResponse with a null payload and a null listener.
                    if(payload == null){
                        owner.processResult(networkResult);
                    } else {
                        owner.processResponse(networkResult, payload, callback);
                    }
                } else {
                    // A nonzero code is only logged. Neither processResponse nor handleFailure
                    // runs, so the listener hears nothing.
                    Logger.e(owner.tag, "Error during handling network response. Code: " + networkResult.getCode());
                }
            }
        } catch (JSONException e) {
            Logger.e(owner.tag, "Error in JSON object");
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(VolleyException errorResponse) {
        Logger.de(owner.tag, "onFailure - HTTP request");
        owner.handleFailure(payload, callback);
    }
}
