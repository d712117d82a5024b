/*
 * Turns a log type and its data into a string and posts it as a form parameter to a fixed
 * endpoint. sendLog asks RequestFactory for the log string. Only when that string is non-null and
 * non-empty does it build a request whose response callback, also made by RequestFactory, receives
 * the same type, string, data and the listener given to the constructor.
 */
package com.vellatra.recointelligence.network;

import android.content.Context;

import com.vellatra.recointelligence.RECOConstants;
import com.vellatra.recointelligence.network.request.RequestFactory;
import com.vellatra.recointelligence.util.Logger;
import com.vellatra.volley.RequestBuilder;
import com.vellatra.volley.ResponseCallback;

public class LogSender {

    private final String tag = getClass().getSimpleName();
    private final String url = "https://api.beacon-service.example/v2/q";

    private Context context;
    private ResponseListener listener;

    public LogSender(Context context, ResponseListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * The log string goes out as form parameter "t" and the SDK version name as a header, with
     * timeout and retry count taken from RECOConstants.
     */
    private RequestBuilder buildRequest( int logType, String logString, final Object logData ) {
        ResponseCallback responseCallbackHandler = RequestFactory.getInstance().generateResponseHandler( logType, logString, logData, listener );
        RequestBuilder requestBuilder = new RequestBuilder( context, responseCallbackHandler, url );

        requestBuilder.addHeader( "Content-Type", "application/x-www-form-urlencoded" );
        requestBuilder.addHeader( "version", RECOConstants.SDK_VERSION_NAME );
        requestBuilder.addParam( "t", logString );
        requestBuilder.setTimeout( RECOConstants.NETWORK_TIMEOUT_INTERVAL_MILLIS );
        requestBuilder.setMaxRetries( RECOConstants.NETWORK_MAX_RETRY );

        return requestBuilder;
    }

    public void sendLog( int logType, Object logData ) {
        Logger.di( tag, "sendLog" );

        String logString = RequestFactory.getInstance().generateLogString( logType, logData );

        // A null or empty string logs an error and builds no request, so no response handler is
        // created for this log.
        if ( null != logString && logString.length() != 0 ) {
            Logger.di( tag, "logType: " + logType );
            Logger.di( tag, "logString: " + logString );
            RequestBuilder requestBuilder = buildRequest( logType, logString, logData );
            requestBuilder.send();
        } else {
            Logger.de( tag, "generateLogString failed" );
        }
    }

}
