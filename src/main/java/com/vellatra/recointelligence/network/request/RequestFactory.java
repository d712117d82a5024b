/*
 * Process-wide registry that maps each log type to one request object and forwards calls to it.
 * Callers ask by type for a log string or a response handler. One request instance serves every
 * call of its type, while the key, payload and listener of a single exchange live only in the
 * ResponseHandler it creates.
 */
package com.vellatra.recointelligence.network.request;

import android.util.SparseArray;

import com.vellatra.recointelligence.network.RILogType;
import com.vellatra.recointelligence.network.ResponseListener;
import com.vellatra.volley.ResponseCallback;

public class RequestFactory {
    /**
     * Volatile so that the double-checked creation in getInstance publishes a fully built factory
     * to other threads.
     */
    private static volatile RequestFactory instance = null;
    private SparseArray requests;
    private RequestFactory(){
        requests = new SparseArray();
        // Every entry is built with the one-argument constructor, so each one uses
        // RINative.getInstance().
        requests.put(RILogType.RI_INIT, new EmptyRequest(RILogType.RI_INIT));
        requests.put(RILogType.RI_FINISH, new DeviceInfoRequest(RILogType.RI_FINISH));
        requests.put(RILogType.RI_ENTER, new BeaconSendRequest(RILogType.RI_ENTER));
        requests.put(RILogType.RI_EXIT, new BeaconReportRequest(RILogType.RI_EXIT));
        requests.put(RILogType.RI_REQUEST_REGION, new RegionListRequest(RILogType.RI_REQUEST_REGION));
        requests.put(RILogType.RI_REQUEST_INFO, new BeaconInfoRequest(RILogType.RI_REQUEST_INFO));
        requests.put(RILogType.RI_CHECK_INFO, new RegionInfoRequest(RILogType.RI_CHECK_INFO));
        requests.put(RILogType.RI_CHECK_INFO_END, new StatusRequest(RILogType.RI_CHECK_INFO_END));
    }

    private NetworkRequest getRequest(int requestType){
        // Returns null for any type not registered in the constructor.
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

    public String generateLogString(int requestType, Object body){
        String logString;

        NetworkRequest networkRequest = getRequest(requestType);
        if(networkRequest != null) {
            logString = networkRequest.generateLogString(body);
        } else {
            // An unknown type yields null instead of an exception, and generateResponseHandler
            // does the same.
            logString = null;
        }

        return logString;
    }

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
