/*
 * Process-wide singleton that an app's foreground code uses to configure the native layer and to
 * drive the background service. getInstance builds it once, and on every call it refreshes the
 * context, service class and appkey. The constructor also sends the appkey, user id, Android ID,
 * advertising id and SDK version to RINative. If no advertising id is stored yet, an AdIdTask
 * fetches one asynchronously, and onRetrieveAdId stores it and reconfigures. resume starts the
 * chosen RECOIntelligenceService subclass when it is not running, while pause and checkInfo send
 * RI_FINISH and RI_CHECK_INFO logs through LogSender.
 */
package com.vellatra.recointelligence;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.vellatra.recointelligence.a.AdIdListener;
import com.vellatra.recointelligence.a.AdIdTask;
import com.vellatra.recointelligence.b.BeaconSpot;
import com.vellatra.recointelligence.util.DeviceUtils;
import com.vellatra.recointelligence.util.Logger;
import com.vellatra.recointelligence.util.RecoPreferences;
import com.vellatra.recointelligence.jni.RINative;
import com.vellatra.recointelligence.network.LogSender;
import com.vellatra.recointelligence.network.RILogType;
import com.vellatra.recointelligence.network.ResponseListener;

import java.util.ArrayList;

import org.json.JSONObject;

public class RECOIntelligence implements AdIdListener, ResponseListener {
    /** Member Variables */
    private static RECOIntelligence instance = null;

    private String appkey = "";
    private String advertisingId = "";
    private Context context;

    private RecoPreferences sdkPreferences;
    private Class serviceClass;
    private AdIdTask adIdTask;
    private LogSender logSender;

    private RINative nativeInterface;

    private final String tag = this.getClass().getSimpleName();

    /** Constructors */
    private RECOIntelligence(Context context, Class targetClass, String appKey) {
        Logger.di(tag, "RECOIntelligence()");
        this.initContext(context);
        this.setServiceClass(targetClass);
        this.setAppkey(appKey);
        // Runs before applyConfiguration, which reads RECOConstants.USER_ID.
        this.sdkPreferences.setRandomUserId();

        // A failing code is only logged; the instance is still created and returned.
        int error = this.applyConfiguration();
        if (error != RECOIntelligenceErrorCode.SUCCESS) {
            Logger.e(this.tag, "Error during initialisation. Error code: " + error);
        }
    }

    /** Private Methods */
    private void initContext(Context context) {
        this.context = context;

        this.sdkPreferences = RecoPreferences.getInstance(this.context);
        this.advertisingId = this.sdkPreferences.getAdvertisingId();

        // Retrieve the advertising Id if none is stored yet.
        if (this.advertisingId.length() == 0) {
            this.adIdTask = new AdIdTask(this.context, this);
            this.adIdTask.execute();
        }

        // A new LogSender replaces the previous one on every call, including every getInstance
        // call.
        this.logSender = new LogSender(this.context, this);
    }

    private void setServiceClass(Class targetClass) {
        this.serviceClass = targetClass;
    }

    private void setAppkey(String appKey) {
        this.appkey = appKey;
        // An invalid key is logged but still stored; the service's own check in onStartCommand is
        // where an invalid key stops anything.
        if(!DeviceUtils.isAppkeyValid(this.appkey)) {
            Logger.e(this.tag,"You MUST set a valid appkey when generating a RECOIntelligence instance.");
        }
        this.sdkPreferences.setAppkey(this.appkey);
    }

    private boolean isServiceValid() {
        // checks that serviceClass is valid (i.e RECOIntelligenceService's or its subclasses)
        return this.serviceClass == null ? false : RECOIntelligenceService.class.isAssignableFrom(this.serviceClass);
    }

    private void startBackgroundScanning() {
        Logger.di(this.tag, "startBackgroundScanning");
        if(!isServiceValid()) {
            Logger.e(this.tag,"Not a valid RECOIntelligence service. You MUST extend RECOIntelligenceService");
        } else {
            // Skipped when the service is already running, so repeated resume calls do not start
            // it again.
            if(!DeviceUtils.isBackgroundServiceRunning(this.context, this.serviceClass)) {
                Logger.di(this.tag, "Currently not running. Starting background service...");
                Intent iService = new Intent(this.context.getApplicationContext(), serviceClass);
                this.context.startService(iService);
            }
        }
    }

    private int applyConfiguration() {
        this.nativeInterface = RINative.getInstance();

        return this.nativeInterface.setConfiguration(
                this.appkey,
                RECOConstants.USER_ID,
                this.getAndroidId(),
                this.advertisingId,
                RECOConstants.SDK_VERSION);
    }

    private String getAndroidId() {
        return Settings.Secure.getString(this.context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    /** Public Methods */

    /** Thread-safe initialisation */
    public static RECOIntelligence getInstance(Context context, Class targetClass, String appKey) {
        if (instance == null) {
            synchronized (RECOIntelligence.class) {
                if (instance == null) {
                    instance = new RECOIntelligence(context, targetClass, appKey);
                }
            }
        }

        // These run on every call, including the first, so the newest context, service class and
        // appkey replace the earlier ones. The native configuration is not reapplied here, so a
        // changed appkey reaches RINative only through the stored preference that the service
        // reads.
        instance.initContext(context);
        instance.setServiceClass(targetClass);
        instance.setAppkey(appKey);

        return instance;
    }

    public void checkInfo(Intent intent) {
        Logger.di(this.tag, "checkInfo()");
        JSONObject beaconInfo;
        try {
            // The extra is the full info JSON that RECOIntelligenceReceiver puts into the
            // notification's activity intent; a missing or malformed extra ends the method.
            beaconInfo = new JSONObject(intent.getStringExtra("RECOIntelligenceInfo"));
        } catch (Exception e) {
            return;
        }

        if (DeviceUtils.isBleSupported(this.context)) {
            this.logSender.sendLog(RILogType.RI_CHECK_INFO, beaconInfo);
        }

        // With the extra removed, a second checkInfo on the same intent returns early instead of
        // logging again.
        intent.removeExtra("RECOIntelligenceInfo");
    }

    public String getSdkVersion() {
        return RECOConstants.SDK_VERSION_STRING;
    }

    public void pause()
    {
        Logger.di(this.tag, "pause()");
        if(DeviceUtils.isBleSupported(this.context))
        {
            Logger.di(this.tag, "Sending an RI_FINISH Log");
            // Sent with no payload; nothing is sent on devices without BLE.
            this.logSender.sendLog(RILogType.RI_FINISH, null);
        }
    }

    public void resume()
    {
        Logger.di(this.tag, "resume()");
        this.startBackgroundScanning();
    }

    /** Interface Methods */
    @Override
    public void onReceiveInfo(BeaconSpot spot, JSONObject info) {
    }

    /**
     * Empty, like onReceiveInfo above: this instance ignores the responses to its logs.
     */
    @Override
    public void onReceiveInfoFail(BeaconSpot spot) {
    }

    @Override
    public void onReceiveRegion(ArrayList<BeaconSpot> regions) {
    }

    @Override
    public void onRetrieveAdId(String adId) {
        Logger.di(this.tag, "onRetrieveAdId() with Id: " + adId);
        this.advertisingId = adId;
        this.sdkPreferences.setAdvertisingId(this.advertisingId);

        // The return code is ignored, so a failure here is not logged.
        this.applyConfiguration();
    }
}
