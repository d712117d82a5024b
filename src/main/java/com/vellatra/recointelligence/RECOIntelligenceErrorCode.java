package com.vellatra.recointelligence;

/**
 * <p>
 * This is a class for RECO showed by error codes when starting a RECO service.
 * </p>
 */
public class RECOIntelligenceErrorCode {

    /**
     * SUCCESS - RECO service OK
     */
    public static final int SUCCESS = 0;

    /**
     * INVALID_APPKEY - The service did not start due to an invalid app key.
     */
    public static final int INVALID_APPKEY = 1;

    /**
     * WRONG_ARGUMENT - The service did not start due to problems in the input.
     */
    public static final int WRONG_ARGUMENT = 2;

    /**
     * NOT_SUPPORTED - The service does not support this device (BLE not supported)
     */
    public static final int NOT_SUPPORTED = 3;

    /**
     * PERMISSION_NOT_GRANTED - The service did not start because the required permission was not granted.
     */
    public static final int PERMISSION_NOT_GRANTED = 4;

    /**
     * UNKNOWN_ERROR - Unknown Error
     */
    public static final int UNKNOWN_ERROR = 99;
}
