/*
 * Stand-in for the ad service's exception, declared by AdvertisingIdClient.getAdvertisingIdInfo.
 */
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
}
