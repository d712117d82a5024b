/*
 * Stand-in for the crash-reporting SDK's kit handed to Fabric.with: an empty object.
 */
package com.crashlytics.android;

public class Crashlytics {
}
