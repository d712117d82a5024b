/*
 * Abstract background service that app code extends to receive beacon info. onStartCommand checks
 * BLE support, the runtime permission on Android 6.0 and later, and the stored appkey. It then
 * configures RINative and, on success, binds a fresh RegionMonitor. Region enter, exit and
 * found-region callbacks become LogSender logs, a region-list reply updates the monitor, and an
 * info reply goes to the subclass's onReceiveInfo. The subclass can pass that info to
 * sendNotification, which sets an alarm that RECOIntelligenceReceiver answers with a notification.
 */
package com.vellatra.recointelligence;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;

import com.vellatra.recointelligence.a.AdIdListener;
import com.vellatra.recointelligence.a.AdIdTask;
import com.vellatra.recointelligence.c.RegionListener;
import com.vellatra.recointelligence.c.RegionMonitor;
import com.vellatra.recointelligence.util.DeviceUtils;
import com.vellatra.recointelligence.util.Logger;
import com.vellatra.recointelligence.util.RecoPreferences;
import com.vellatra.recointelligence.b.BeaconSpot;
import com.vellatra.recointelligence.jni.RINative;
import com.vellatra.recointelligence.network.LogSender;
import com.vellatra.recointelligence.network.RILogType;
import com.vellatra.recointelligence.network.ResponseListener;

import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class RECOIntelligenceService extends Service implements AdIdListener, RegionListener, ResponseListener {
    /** Member Variables */
    private RegionMonitor regionMonitor;
    private LogSender logSender;
    private AdIdTask adIdTask;
    private RecoPreferences sdkPreferences;

    private String appkey = "";
    private String advertisingId = "";

    private RINative nativeInterface;

    private final String tag = this.getClass().getSimpleName();

    // ************************************************************
    // Lifecycle Methods
    // ************************************************************

    @Override
    public void onCreate() {
        Logger.di(this.tag, "onCreate()");
        super.onCreate();
    }

    /**
     * Each failure path reports through onServiceError, stops the service and returns
     * START_NOT_STICKY so the system does not recreate it. Only the success path returns
     * START_STICKY, which lets the system restart the service and run these checks again after it
     * is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.di(this.tag, "onStartCommand()");

        if (!DeviceUtils.isBleSupported(this.getApplicationContext())) {
            Logger.e(this.tag, "BLE not supported");
            this.onServiceError(RECOIntelligenceErrorCode.NOT_SUPPORTED);
            this.stopSelf();
            return START_NOT_STICKY;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!DeviceUtils.isPermissionGranted(this.getApplicationContext())) {
                Logger.e(this.tag, "Permission not granted");

                this.onServiceError(RECOIntelligenceErrorCode.PERMISSION_NOT_GRANTED);
                this.stopSelf();
                return START_NOT_STICKY; // For Android version above MM, we require permissions
            }
        }

        this.sdkPreferences = RecoPreferences.getInstance(this.getApplicationContext());
        // Called before applyConfiguration, which passes RECOConstants.USER_ID.
        this.sdkPreferences.setRandomUserId();
        // Read from preferences, where RECOIntelligence.setAppkey stores it.
        this.appkey = this.sdkPreferences.getAppkey();

        if (!DeviceUtils.isAppkeyValid(this.appkey)) {
            Logger.e(this.tag,"You MUST set a valid appkey when generating a RECOIntelligence instance.");
            Logger.e(this.tag,"Service terminated.");
            this.onServiceError(RECOIntelligenceErrorCode.INVALID_APPKEY);
            this.stopSelf();
            return START_NOT_STICKY;
        }

        this.advertisingId = this.sdkPreferences.getAdvertisingId();
        // The advertising id lookup runs asynchronously; the configuration below proceeds with the
        // empty id, and onRetrieveAdId applies the configuration again once the id arrives.
        if (this.advertisingId.length() == 0) {
            this.adIdTask = new AdIdTask(this.getApplicationContext(), this);
            this.adIdTask.execute();
        }

        int error = this.applyConfiguration();
        switch (error)
        {
            case RECOIntelligenceErrorCode.SUCCESS:
                // LogSender and RegionMonitor are created only on success. The region callbacks
                // below use them without null checks. A monitor from an earlier start is unbound
                // first.
                this.logSender = new LogSender(this.getApplicationContext(), this);
                this.unbindRegionMonitor();
                this.regionMonitor = new RegionMonitor(this.getApplicationContext(), this);
                this.bindRegionMonitor();
                return START_STICKY;

            default:
                Logger.e(this.tag, "Error during initialisation. Error code: " + error);
                this.onServiceError(error);
                this.stopSelf();
                return START_NOT_STICKY;
        }
    }

    /**
     * Does nothing until a successful start has created a monitor.
     */
    private void bindRegionMonitor() {
        Logger.di(this.tag, "bindRecoService()");
        if(this.regionMonitor != null) {
            this.regionMonitor.bind();
        }
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        Logger.di(this.tag, "onBind()");
        return null; // Not bindable service. (Pure Just-Started Service)
    }

    private void unbindRegionMonitor() {
        Logger.di(this.tag, "tearDown()");
        if(this.regionMonitor != null) {
            this.regionMonitor.unbind();
        }
    }

    /**
     * Unbinding here releases the monitor whether stopSelf or the system ends the service.
     */
    @Override
    public void onDestroy() {
        Logger.di(this.tag, "onDestroy()");
        this.unbindRegionMonitor();
        super.onDestroy();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Logger.di(this.tag, "onTaskRemoved()");
        super.onTaskRemoved(rootIntent);
    }

    // ************************************************************
    // Private Methods
    // ************************************************************

    private int applyConfiguration() {
        // Same call as in RECOIntelligence; here the return code decides whether onStartCommand
        // continues.
        this.nativeInterface = RINative.getInstance();

        return this.nativeInterface.setConfiguration(
                this.appkey,
                RECOConstants.USER_ID,
                this.getAndroidId(),
                this.advertisingId,
                RECOConstants.SDK_VERSION);
    }

    private String getAndroidId() {
        return Settings.Secure.getString(this.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    // ************************************************************
    // Protected Methods (available/override-able for subclass)
    // ************************************************************

    protected void sendNotification(JSONObject recoInfo, int notificationIconId, Class targetActivity)
    {
        // Sets a one-shot alarm that delivers the info JSON, icon id and target activity class to
        // RECOIntelligenceReceiver, which posts the notification; nothing is shown directly here.
        // The alarm time is now plus info.n seconds.
        Logger.di(this.tag, "sendNotification()");
        AlarmManager alarmManager = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(this.getApplicationContext(), RECOIntelligenceReceiver.class);
        intent.putExtra("reco_info", recoInfo.toString());
        intent.putExtra("icon_id", notificationIconId);
        intent.putExtra("target_activity", targetActivity);
        // A random action keeps each info's PendingIntent, and so its alarm, apart from the others.
        intent.setAction(UUID.randomUUID().toString());

        // FLAG_ONE_SHOT allows the PendingIntent to be sent once, matching the single alarm it
        // backs.
        PendingIntent pIntent = PendingIntent.getBroadcast(this.getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT);

        long timeInterval = System.currentTimeMillis();
        try
        {
            JSONObject beaconInfo = recoInfo.getJSONObject("info");
            // Negative delays are treated as no delay.
            long delay = beaconInfo.getLong("n") * 1000L;
            // For example, n = 30 gives 30 × 1000 = 30000 ms, so the alarm fires 30 seconds from
            // now, while n = -5 fires at once.
            timeInterval += delay >= 0L ? delay : 0L;
        } catch (JSONException e)
        {
            // If "info" or "n" is missing, the stack trace is printed and the alarm is still set
            // for the current time.
            e.printStackTrace();
        }
        // RTC_WAKEUP uses wall-clock time and wakes the device when the alarm fires.
        alarmManager.set(AlarmManager.RTC_WAKEUP, timeInterval, pIntent);
    }

    // ************************************************************
    // Abstract Methods (have to be implemented by the programmer)
    // ************************************************************

    /** Work to do when the service has successfully retrieved the beacon information.
     */
    abstract protected void onReceiveInfo(JSONObject info);

    /** Work to do when the service has encountered an error.
     */
    protected void onServiceError(int errorCode)
    {
        // The default only logs; a subclass that overrides it without calling super loses this
        // log.
        Logger.e(this.tag, "onServiceError - Error code: " + errorCode);
    }

    // ************************************************************
    // Interface Methods
    // ************************************************************

    @Override
    public void didEnterRegion(BeaconSpot spot) {
        // Logic to handle Enter Region
        Logger.di(this.tag, "Sending an RI_ENTER log");
        // Each region event becomes one log of the matching RILogType; responses come back through
        // the ResponseListener methods below.
        this.logSender.sendLog(RILogType.RI_ENTER, spot);
    }

    @Override
    public void didExitRegion(BeaconSpot spot) {
        // Logic to handle Exit Region
        Logger.di(this.tag, "Sending an RI_EXIT log");
        this.logSender.sendLog(RILogType.RI_EXIT, spot);
    }

    @Override
    public void onFoundVenueRegion(BeaconSpot spot) {
        // Logic to process Venue Region
        Logger.di(this.tag, "Sending an RI_REQUEST_REGION log");
        this.logSender.sendLog(RILogType.RI_REQUEST_REGION, spot);
    }

    @Override
    public void onFoundInfoRegion(BeaconSpot spot) {
        // Logic to process Info Region
        Logger.di(this.tag, "Sending an RI_REQUEST_INFO log");
        this.logSender.sendLog(RILogType.RI_REQUEST_INFO, spot);
    }

    @Override
    public void onReceiveRegion(ArrayList<BeaconSpot> regions) {
        // Logic to process the list of region.
        Logger.di(this.tag, "onReceiveRegion()");

        // Hands the received list straight to the monitor, unchanged.
        this.regionMonitor.updateRegions(regions);
    }

    @Override
    public void onReceiveInfo(BeaconSpot spot, JSONObject info) {
        Logger.di(this.tag, "onReceiveInfo()");
        // Forwards only the JSON to the subclass's abstract onReceiveInfo; the spot is dropped.
        this.onReceiveInfo(info);
    }

    @Override
    public void onReceiveInfoFail(BeaconSpot spot) {
        Logger.de(this.tag, "onReceiveInfoFail");
        // Uses sdkPreferences, which onStartCommand sets only after the BLE and permission checks
        // pass.
        this.sdkPreferences.removeSentRegionValue(spot);
    }

    @Override
    public void onRetrieveAdId(String adId) {
        Logger.di(this.tag, "onRetrieveAdId() with Id: " + adId);
        this.advertisingId = adId;
        this.sdkPreferences.setAdvertisingId(this.advertisingId);

        // Applies the configuration again with the new id. Its return code is ignored, so a
        // failure here neither stops the service nor reaches onServiceError.
        this.applyConfiguration();
    }
}
