package com.vellatra.recosdk;

/**
 * Errors reported to the listeners of {@link RECOBeaconManager}.
 */
public enum RECOErrorCode {
    RECO_MANAGER_NOT_BIND,
    RECO_NULL_MONITORING_LISTENER,
    RECO_NULL_RANGING_LISTENER,
    RECO_NULL_REGION,
    RECO_LOCATION_PERMISSION_NOT_GRANTED,
    ANDROID_SYSTEM_ERROR
}
