/*
 * Ignores the body and reports the device instead. The platform SDK level, device model and
 * Bluetooth state become text, and the native library turns that text, the request type and the
 * current time in seconds into the log string.
 */
package com.vellatra.recointelligence.network.request;

import android.os.Build;

import com.vellatra.recointelligence.util.DeviceUtils;
import com.vellatra.recointelligence.util.Logger;
import com.vellatra.recointelligence.jni.RINative;

public class DeviceInfoRequest extends NetworkRequest {
    private final String logTag = this.getClass().getSimpleName();

    public DeviceInfoRequest(int requestType) {
        super(requestType);
    }

    public DeviceInfoRequest(int requestType, RINative nativeLib) {
        super(requestType, nativeLib);
    }

    // SDK level, device model and Bluetooth state, separated by colons
    private String buildDeviceInfo() {
        String logString;
        // The leading empty string makes the int concatenate as text. SDK level 29 with Bluetooth
        // off gives "29a:", then the model, then ":off".
        logString = "" + Build.VERSION.SDK_INT + "a";
        logString += ":" + Build.MODEL;
        logString += ":" + ((DeviceUtils.isBluetoothOn()) ? "on" : "off");
        return logString;
    }

    @Override
    public String generateLogString(Object body) {
        long currentTime = currentTimeSeconds();
        String logString = buildDeviceInfo();
        Logger.di(logTag, "generateLogString, logString: " + logString);

        return nativeLib.generateLogString(requestType, currentTime, logString);
    }
}
