/*
 * Static checks on device and app state: appkey length, whether a service class runs in this app's
 * process, BLE support, the Bluetooth adapter state and location permission. The checks that take
 * a context return false for a null context, except isPermissionGranted, which passes it straight
 * on.
 */
package com.vellatra.recointelligence.util;

import android.Manifest;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

import com.vellatra.recointelligence.RECOConstants;

import java.util.Iterator;
import java.util.List;

public class DeviceUtils {
    /**
     * Only the length is compared with RECOConstants.APPKEY_LENGTH, not the characters; null gives
     * false.
     */
    public static boolean isAppkeyValid ( String appkey ) {
        if ( appkey != null && appkey.length() == RECOConstants.APPKEY_LENGTH ) return true;
        else return false;
    }

    public static boolean isBackgroundServiceRunning(Context context, Class serviceClass) {
        boolean bIsServiceRunning = false;

        if (context != null) {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

            // Integer.MAX_VALUE asks for every running service the system reports rather than a
            // capped list.
            List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);

            Iterator iterator = services.iterator();

            while ( iterator.hasNext() ) {
                ActivityManager.RunningServiceInfo info = (ActivityManager.RunningServiceInfo) iterator.next();


                // A match needs both the class name and a process name equal to the package name,
                // so a service running in a separately named process of the same app does not
                // count.
                if ( serviceClass.getName().equals( info.service.getClassName() ) && info.process.equals( context.getPackageName() ) ) {
                    bIsServiceRunning = true;
                    break;
                }
            }
        }

        return bIsServiceRunning;
    }

    public static boolean isBleSupported(Context context) {
        boolean bleEnabled = false;

        if ( context != null ) {
            PackageManager packageManager = context.getPackageManager();
            boolean featureBLE = packageManager.hasSystemFeature( PackageManager.FEATURE_BLUETOOTH_LE );
            // BLE needs both the system feature and API level 18 (Jelly Bean MR2) or newer.
            boolean sdkJBMR2 = ( android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 );

            bleEnabled = featureBLE && sdkJBMR2;
        }

        return bleEnabled;
    }

    public static boolean isBluetoothOn() {
        boolean bluetoothOn = false;
        // A device with no adapter gives false.
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if ( bluetoothAdapter != null ) {
            bluetoothOn = bluetoothAdapter.isEnabled();
        }

        return bluetoothOn;
    }

    public static boolean isPermissionGranted( Context context ) {
        boolean granted = false;

        int coarsePermissionCheck = ActivityCompat.checkSelfPermission( context, Manifest.permission.ACCESS_COARSE_LOCATION );
        int finePermissionCheck = ActivityCompat.checkSelfPermission( context, Manifest.permission.ACCESS_FINE_LOCATION );

        // Either the coarse or the fine location grant is enough.
        if ( coarsePermissionCheck == PackageManager.PERMISSION_GRANTED || finePermissionCheck == PackageManager.PERMISSION_GRANTED ) {
            granted = true;
        }

        return granted;
    }

}
