/*
 * Holds the outcome of one request: a status code, the log type of the request, and the response
 * body parsed as JSON. The constructor picks the parse by log type, so callers must cast getData
 * to the matching JSON type and handle null.
 */
package com.vellatra.recointelligence.network;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RINetworkResult {
    private final int code;
    private final int logType;
    private Object data;

    public RINetworkResult(int code, int requestLogType, String response) {
        this.code = code;
        this.logType = requestLogType;

        if ( null == response || response.length() == 0 ) {
            data = null;
        } else {
            try {
                // Only RI_REQUEST_REGION bodies become a JSONArray; every other type, including
                // unknown values, falls through to a JSONObject. A body that fails to parse leaves
                // data null, as an empty body does.
                switch ( requestLogType ) {
                    case RILogType.RI_REQUEST_REGION:
                        data = new JSONArray( response );
                        break;

                    case RILogType.RI_INIT:
                    case RILogType.RI_FINISH:
                    case RILogType.RI_ENTER:
                    case RILogType.RI_EXIT:

                    case RILogType.RI_REQUEST_INFO:
                    case RILogType.RI_CHECK_INFO:
                    case RILogType.RI_CHECK_INFO_END:
                    default:
                        data = new JSONObject( response );
                        break;
                }
            } catch ( JSONException e  ) {
                e.printStackTrace();
                data = null;
            }
        }
    }

    public int getCode() {
        return code;
    }

    public Object getData() {
        return data;
    }

    public int getLogType() {
        return logType;
    }
}
