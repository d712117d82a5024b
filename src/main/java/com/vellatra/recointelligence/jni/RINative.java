/*
 * Loads the "recointelligence" native library when the class is first initialized and exposes its
 * functions through one lazily created instance. getInstance builds that instance under the class
 * lock and calls init on it before storing it in the shared field.
 */
package com.vellatra.recointelligence.jni;

import com.vellatra.recointelligence.network.RINetworkResult;

public class RINative {

    /**
     * Volatile so that the first null check in getInstance, which runs without the lock, sees
     * either null or an instance whose init has already run.
     */
    private static volatile RINative instance = null;


    static {
         System.loadLibrary("recointelligence");
    }

    private RINative () {

    }

    public static RINative getInstance() {
        if ( null == instance ) {
            synchronized ( RINative.class ) {
                if ( null == instance ) {
                    RINative created = new RINative();
                    // init() runs only for the instance created here, once per process, and
                    // before other threads can see it.
                    created.init();
                    instance = created;
                }
            }
        }

        return instance;
    }

    public native void init();

    public native boolean isTestMode();

    public native String generateLogString( int logType, long timestamp, String data );

    public native RINetworkResult resolveResponseResult( int requestLogType, String key, String data );


    public native int setConfiguration( String appkey, String userId, String advertisingId, String appId, int isTestMode );

    public native void resetConfiguration();

    public native int getSdkVersion();
}
