/*
 * Integer codes for the kinds of log handled here; RINetworkResult chooses how to parse a response
 * by these values.
 */
package com.vellatra.recointelligence.network;

public class RILogType {
    public static final int RI_INIT = 0;
    public static final int RI_FINISH = 1;
    public static final int RI_ENTER = 2;
    public static final int RI_EXIT = 3;
    public static final int RI_REQUEST_REGION = 4;
    public static final int RI_REQUEST_INFO = 5;
    public static final int RI_CHECK_INFO = 6;
    public static final int RI_CHECK_INFO_END = 7;
}
