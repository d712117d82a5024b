package com.vellatra.recointelligence.network.request;

import android.util.SparseArray;

import com.vellatra.recointelligence.network.ResponseListener;
import com.vellatra.volley.ResponseCallback;

/**
 * Maps type codes 0 to 7 to one shared request object each. Every handler built for a type points
 * back to that same object.
 */
public class RequestFactory {
    private static volatile RequestFactory instance = null;
    private SparseArray requests;
    private RequestFactory(){
        // Filled only here, so later lookups read a fixed table.
        requests = new SparseArray();
        requests.put(0, new EmptyRequest(0));
        requests.put(1, new DeviceInfoRequest(1));
        requests.put(2, new BeaconSendRequest(2));
        requests.put(3, new BeaconReportRequest(3));
        requests.put(4, new RegionListRequest(4));
        requests.put(5, new BeaconInfoRequest(5));
        requests.put(6, new RegionInfoRequest(6));
        requests.put(7, new StatusRequest(7));
    }

    /**
     * An unknown type code yields null instead of throwing.
     */
    private NetworkRequest getRequest(int requestType){
        return (NetworkRequest) requests.get(requestType, null);
    }

    public static RequestFactory getInstance() {
        if (instance == null) {
            synchronized (RequestFactory.class) {
                if (instance == null) {
                    instance = new RequestFactory();
                }
            }
        }
        return instance;
    }

    /**
     * Returns null for an unknown type code; callers must check before using the result.
     */
    public String generateLogString(int requestType, Object body){
        String logString;

        NetworkRequest networkRequest = getRequest(requestType);
        if(networkRequest != null) {
            logString = networkRequest.generateLogString(body);
        } else {
            logString = null;
        }

        return logString;
    }

    /**
     * Returns null for an unknown type code; no handler exists to receive the response then.
     */
    public ResponseCallback generateResponseHandler(int requestType, String key, Object payload, ResponseListener callback){
        ResponseCallback responseHandler;

        NetworkRequest networkRequest = getRequest(requestType);
        if(networkRequest != null) {
            responseHandler = networkRequest.generateResponseHandler(key, payload, callback);
        } else {
            responseHandler = null;
        }

        return responseHandler;
    }
}
