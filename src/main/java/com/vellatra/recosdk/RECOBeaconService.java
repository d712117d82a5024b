package com.vellatra.recosdk;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.os.Messenger;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A service managed by the RECOBeaconManager class. {@hide}
 */

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class RECOBeaconService extends Service{

    /**
     * Replaced with replyTo on every incoming request, so results go to whoever sent the latest
     * request.
     */
    Messenger clientMessenger;
    private AlarmManager alarmManager;
    private PendingIntent startScanPendingIntent;
    private PendingIntent stopScanPendingIntent;
    private PendingIntent callRangingPendingIntent;
    private PendingIntent rangingTimeoutPendingIntent;
    private BroadcastReceiver startScanReceiver;
    private BroadcastReceiver stopScanReceiver;
    private BroadcastReceiver callRangingReceiver;
    private BroadcastReceiver rangingTimeoutReceiver;

    /**
     * Ranging mode; mode 1 arms the background ranging timeout.
     *
     */
    private int rangingMode = 0;

    /**
     * Background flag, set by discontinuous scanning: the scan-window cycle also runs while
     * ranging.
     *
     */
    boolean background = false;

    /**
     * Regions currently being ranged, with their beacon buffers.
     *
     */
    ConcurrentHashMap rangingRegions;

    /**
     * Beacon cache. A collection of beacons that have been detected.
     * Beacons are put in this collection via the LeScanCallback.
     * At every cycle, the information contained in this collection is compared to the regions list,
     * and updates the monitoring or ranging states.
     *
     */
    ConcurrentHashMap beaconCache;

    /**
     * Interval between two ranging reports.
     *
     */
    private final long rangingInterval = 1000L; // milliseconds

    /**
     * How long to scan for beacons.
     *
     */
    private long scanDuration;

    /**
     * How long to wait until the beacons are scanned again (when the scan is not in progress).
     *
     */
    private long scanIdleInterval;

    /**
     * Timeout for background ranging.
     *
     */
    private final long backgroundTimeout = 10000L;

    /**
     * Reference to the BluetoothAdapter.
     *
     */
    BluetoothAdapter bluetoothAdapter;

    /**
     * Callback receiving the BLE scan results.
     *
     */
    private BluetoothAdapter.LeScanCallback leScanCallback;

    /**
     * Set only from startLeScan's return value and cleared only after stopLeScan returns.
     * startMonitoring and startRanging restart scanning only while it is false.
     */
    private boolean isScanning;

    /**
     * Background ranging flag.
     *
     */
    private boolean backgroundRangingEnabled = false;

    /**
     * Flag passed to the scan record parser.
     *
     */
    boolean includeDetails = true;

    /**
     * Broadcast actions and intents used for the alarm timers.
     */
    final private String startScanAction = "com.vellatra.recosdk.START_SCANNING";
    final private String stopScanAction = "com.vellatra.recosdk.STOP_SCANNING";
    final private String callRangingAction = "com.vellatra.recosdk.CALL_RANGING_LISTENER";
    final private String rangingTimeoutAction = "com.vellatra.recosdk.BACKGROUND_RANGING_TIMEOUT";
    /**
     * Each action is fixed, so each PendingIntent built from it with request code 0 is the same
     * one every time. Cancelling it removes the alarm scheduled earlier.
     */
    final private Intent startScanIntent = new Intent(this.startScanAction);
    final private Intent stopScanIntent = new Intent(this.stopScanAction);
    final private Intent callRangingIntent = new Intent(this.callRangingAction);
    final private Intent rangingTimeoutIntent = new Intent(this.rangingTimeoutAction);

    /**
     * Request code for the next background ranging timeout.
     *
     */
    private int nextRequestCode = 0;

    /**
     * List of all regions that are monitored.
     *
     */
    private ConcurrentHashMap monitoringRegions;

    /**
     * Constructor.
     *
     */
    public RECOBeaconService() {
        // The handler receives this service twice, once as a strong field and once behind a weak
        // reference.
        this.serviceMessenger = new Messenger(new ServiceMessageHandler(this, this));
        // The maps are keyed by region, whose equality is by uniqueIdentifier only.
        this.monitoringRegions = new ConcurrentHashMap<RECOBeaconRegion, RegionMonitorState>();
        this.rangingRegions = new ConcurrentHashMap<RECOBeaconRegion, BeaconBuffer>();
        this.beaconCache = new ConcurrentHashMap<String, RECOBeacon>();
        this.leScanCallback = new BeaconScanCallback(this);
    }

    /**
     * Retrieves the BluetoothAdapter.
     *
     */
    final BluetoothAdapter getBluetoothAdapter(){
        // The adapter is looked up lazily and cached. A null result is not cached, so the next
        // call tries again.
        if (bluetoothAdapter == null) {
            BluetoothManager bluetoothManager = (BluetoothManager) getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager == null) {
                bluetoothAdapter = null;
            } else {
                try {
                    bluetoothAdapter = bluetoothManager.getAdapter();
                } catch (IllegalArgumentException ex) {
                    bluetoothAdapter = null;
                }
            }
        }

        return bluetoothAdapter;
    }

    /**
     * BroadcastReceiver for handling the expiration of the background ranging request.
     *
     */
    private BroadcastReceiver createTimeoutReceiver(final RECOBeaconRegion region, final int requestCode){
        // The receiver captures the request code so onRangingTimeout can rebuild the PendingIntent
        // that was scheduled with it.
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onRangingTimeout(region, requestCode);
            }
        };
    }

    /**
     * Filter the beacon's with RECOBeaconRegion parameter out of the beacon's in RECOBeacon collection
     *
     * @param region    The RECOBeaconRegion which the parameter's are used for filtering.
     * @param beacons   The collected RECOBeacon collection.
     * @return  The filtered arraylist of the beacon's
     */
    private ArrayList<RECOBeacon> filterBeacons(RECOBeaconRegion region, Collection<RECOBeacon> beacons){

        // filtered arraylist of beacons
        ArrayList<RECOBeacon> result = new ArrayList<RECOBeacon>();

        // iterate over each beacon
        for (RECOBeacon beacon : beacons) {
            if (region.matches(beacon)) {
                result.add(beacon);
            }
        }
        return result;
    }

    /**
     * Set the scanning time and idle times for the bluetooth scanning.
     *
     * @param scanDuration      The scan ON time in milliseconds.
     * @param scanIdleInterval  The scan OFF time in milliseconds.
     */
    void setScanDurations(long scanDuration, long scanIdleInterval) {
        this.scanDuration = scanDuration;
        this.scanIdleInterval = scanIdleInterval;
    }

    /**
     * Cancel the service timer.
     *
     * @param intent    The stored pending intent used with the alarm.
     */
    private void cancelAlarm(PendingIntent intent){
        alarmManager.cancel(intent);
    }

    /**
     * Schedule the timer to start the service with the given delay.
     *
     * @param intent    The pending intent to start the timer.
     * @param delay     The delay time in milliseconds.
     */
    private void scheduleAlarm(PendingIntent intent, long delay){
        // Before KitKat, set() fires at the given time. From KitKat it may be batched, so setExact
        // keeps the scan cycle on time. ELAPSED_REALTIME_WAKEUP keeps counting in sleep and wakes
        // the device.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + delay, intent);
        }
        else{
            alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + delay, intent);
        }
    }

    /**
     * Start monitoring process for the specified region.
     *
     * @param region    The region to monitor.
     */
    void startMonitoring(RECOBeaconRegion region) {
        // ConcurrentHashMap.put keeps the existing key object. Removing first stores the new
        // region object and resets its monitor state.
        monitoringRegions.remove(region);
        monitoringRegions.put(region, new RegionMonitorState());
        RecoBeaconParser.sendMessage(clientMessenger, null, 4, region); // monitoring started
        // Scanning is started only when idle. A cycle already running picks up the new region when
        // it next pauses.
        if(!isScanning){
            restartScanning();
        }
    }

    /**
     * Notify the entry region event of the specified region.
     *
     * @param rangingInfo   The region's ranging information.
     */
    private void notifyEntry(RegionRangingInfo rangingInfo) {
        RecoBeaconParser.sendMessage(clientMessenger, null, 5, rangingInfo); // state determined
        // No entry event while the previous state is unknown. The first determination sends only
        // the state message.
        if (rangingInfo.getRegion().getNotifyOnEntry() && rangingInfo.getState().getPreviousState() != RECOBeaconRegionState.RECOBeaconRegionUnknown) {
            RecoBeaconParser.sendMessage(clientMessenger, null, 3, rangingInfo); // region entered or exited
        }
    }

    /**
     * Set the background mode flag.
     *
     * @param setMode   Background mode parameter.
     */
    void setBackgroundMode(boolean setMode) {
        this.background = setMode;
    }

    /**
     * Set the background ranging parameters and report them to the client.
     *
     * @param enable    Set the background ranging enabled or disabled.
     * @param active    Flag passed to the scan record parser.
     * @param rangingMode   The ranging mode.
     */
    final void updateRangingConfig(boolean enable, boolean active, int rangingMode) {
        this.backgroundRangingEnabled = enable;
        this.includeDetails = active;
        this.rangingMode = rangingMode;
        RecoBeaconParser.sendMessage(clientMessenger, null, 12, new BeaconFlags(backgroundRangingEnabled, includeDetails, this.rangingMode));
    }

    /**
     * Register the BroadcastReceivers used for the alarm with the corresponding actions.
     */
    private void registerReceivers() {
        startScanReceiver = createStartScanReceiver();
        registerReceiver(startScanReceiver, new IntentFilter(startScanAction));
        // All three use request code 0. Their different actions keep them separate PendingIntents.
        startScanPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, startScanIntent, 0);
        stopScanReceiver = createStopScanReceiver();
        registerReceiver(stopScanReceiver, new IntentFilter(stopScanAction));
        stopScanPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, stopScanIntent, 0);
        callRangingReceiver = createCallRangingReceiver();
        registerReceiver(callRangingReceiver, new IntentFilter(callRangingAction));
        callRangingPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, callRangingIntent, 0);
    }

    /**
     * Stop monitoring of the service for the given region.
     * @param region    The region which will be stopped its monitoring.
     */
    void stopMonitoring(RECOBeaconRegion region) {
        monitoringRegions.remove(region);
        // The scan-cycle alarms go only when no monitored region remains. Ranging alone does not
        // use them.
        if (!hasMonitoredRegions()) {
            cancelAlarm(startScanPendingIntent);
            cancelAlarm(stopScanPendingIntent);
        }
        if (!hasMonitoredRegions() && !hasRangingRegions()) {
            stopScanning();
        }
    }

    /**
     * Timeout notification for background ranging.
     * Stops ranging for all the ranged regions.
     */
    final void onRangingTimeout(RECOBeaconRegion region, int requestCode) {
        // The same request code and intent give back the PendingIntent scheduled in startRanging,
        // so that alarm is the one cancelled.
        PendingIntent timeoutIntent = PendingIntent.getBroadcast(getApplicationContext(), requestCode, rangingTimeoutIntent, 0);
        timeoutIntent.cancel();
        cancelAlarm(timeoutIntent);
        // keySet is a live view. ConcurrentHashMap allows stopRanging to remove entries while this
        // loop iterates.
        Set<RECOBeaconRegion> rangedRegions = rangingRegions.keySet();
        for (RECOBeaconRegion rgn : rangedRegions) {
            stopRanging(rgn);
        }
    }

    /**
     * Notify the exit region event of the specified region.
     *
     * @param rangingInfo   The region's ranging information.
     */
    private void notifyExit(RegionRangingInfo rangingInfo) {
        RecoBeaconParser.sendMessage(clientMessenger, null, 5, rangingInfo); // state determined
        // No exit event while the previous state is unknown, mirroring notifyEntry.
        if (rangingInfo.getRegion().getNotifyOnExit() && rangingInfo.getState().getPreviousState() != RECOBeaconRegionState.RECOBeaconRegionUnknown) {
            RecoBeaconParser.sendMessage(clientMessenger, null, 3, rangingInfo); // region entered or exited
        }
    }

    /**
     * Stop the BLE beacon scanning.
     */
    private void stopScanning() {
        if(isScanning){
            pauseScanning();
        }

        // The cache is cleared even when no scan was running.
        beaconCache.clear(); // clear beacon cache on stop
    }

    /**
     * Start ranging process for the specified region.
     *
     * @param region    Given region which will be ranged.
     */
    final void startRanging(RECOBeaconRegion region) {
        // Remove-then-put stores the new region object and starts it with an empty buffer.
        rangingRegions.remove(region);
        rangingRegions.put(region, new BeaconBuffer());

        // Start the ranging timer when this is the first ranged region
        if (rangingRegions.size() == 1){
            scheduleAlarm(callRangingPendingIntent, rangingInterval);
            if(hasMonitoredRegions()){
                // With monitoring active, the pending stop alarm is cancelled so scanning stays on
                // while ranging, unless discontinuous scanning keeps the cycle.
                if(!background) {
                    cancelAlarm(stopScanPendingIntent);
                }
                // The timeout is armed only in mode 1 with background ranging enabled, and only
                // when monitoring is also active. A repeated start keeps the timeout already armed.
                if(backgroundRangingEnabled && rangingMode == 1 && rangingTimeoutReceiver == null) { // if region ranging is on from background, then start timeout timer
                    // Schedule the BroadcastReceiver to handle the expiration of the background ranging request

                    rangingTimeoutReceiver = createTimeoutReceiver(region, nextRequestCode); // generate a receiver to manage timeout of backgrounding with custom intent request code
                    registerReceiver(rangingTimeoutReceiver, new IntentFilter(rangingTimeoutAction)); // register the broadcastreceiver
                    // getBroadcast matches on intent and request code. A fresh code gives each
                    // timeout its own PendingIntent instead of reusing the earlier one.
                    rangingTimeoutPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), nextRequestCode, rangingTimeoutIntent, 0); // using custom request code
                    scheduleAlarm(rangingTimeoutPendingIntent, backgroundTimeout);
                    nextRequestCode++; // increment request code, so theyre distinct on each ranging
                }
            }
        }
        if (!isScanning) {
            restartScanning();
        }
    }

    /**
     * Unregister the BroadcastReceivers used for the alarm pending intents.
     */
    private void unregisterReceivers() {
        cancelAlarm(startScanPendingIntent);
        unregisterReceiver(startScanReceiver);
        cancelAlarm(stopScanPendingIntent);
        unregisterReceiver(stopScanReceiver);
        cancelAlarm(callRangingPendingIntent);
        unregisterReceiver(callRangingReceiver);
        cancelRangingTimeout();
    }

    /**
     * Cancel the background ranging timeout, if one is armed, and unregister its receiver.
     */
    private void cancelRangingTimeout() {
        if(rangingTimeoutReceiver != null){
            cancelAlarm(rangingTimeoutPendingIntent);
            unregisterReceiver(rangingTimeoutReceiver);
            rangingTimeoutReceiver = null;
        }
    }

    /**
     * Stop ranging process for the specified region.
     *
     * @param region    Given region which will be stopped the ranging process.
     */
    final void stopRanging(RECOBeaconRegion region) {
        rangingRegions.remove(region);
        // Pause scanning if none of the regions are being ranged
        if (!hasRangingRegions()) {
            cancelAlarm(callRangingPendingIntent);
            // The timeout goes with the ranging it was armed for, whether it fired or not.
            cancelRangingTimeout();
            // With monitoring still active, pauseScanning updates regions and schedules the next
            // start, returning to the duty cycle.
            pauseScanning();
        }
        if (!hasMonitoredRegions() && !hasRangingRegions()) {
            stopScanning();
        }
    }

    /**
     * Creates the BroadcastReceiver for the start scanning action.
     *
     * @return BroadcastReceiver for invoking start scan.
     */
    private BroadcastReceiver createStartScanReceiver() {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                restartScanning();
            }
        };
    }

    /**
     * Get the region's state and traverse its state information.
     *
     * @param region    The region to report the state of.
     */
    final void reportRegionState(RECOBeaconRegion region) {
        // enqueue results with current region monitor state
        if (monitoringRegions.containsKey(region)) {
            // The map is a raw type, so the value needs a cast.
            RegionMonitorState monitorState = (RegionMonitorState) monitoringRegions.get(region);
            RegionRangingInfo rangingTask = new RegionRangingInfo(region, monitorState, monitorState.getSortedBeacons());
            RecoBeaconParser.sendMessage(clientMessenger, null, 5, rangingTask); // state determined
        }
    }

    /**
     * Creates the BroadcastReceiver for the stop scanning action.
     *
     * @return BroadcastReceiver for invoking stop scan.
     */
    private BroadcastReceiver createStopScanReceiver() {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                pauseScanning();
            }
        };
    }

    /**
     * Creates the BroadcastReceiver for the call ranging action.
     *
     * @return BroadcastReceiver for invoking call ranging.
     */
    private BroadcastReceiver createCallRangingReceiver() {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                reportRangingResults();
            }
        };
    }

    /**
     * Method for checking the monitored region state is not empty.
     *
     * @return True, if there are monitored regions, false, otherwise.
     */
    final boolean hasMonitoredRegions() {
        return !(monitoringRegions.isEmpty());
    }

    /**
     * Method for checking the ranging regions state is not empty.
     *
     * @return True, if there are regions in ranging state, false, otherwise.
     */
    final boolean hasRangingRegions() {
        return !(rangingRegions.isEmpty());
    }

    /**
     * Restart the beacon scanning.
     */
    final void restartScanning() {
        // Each scan window starts with an empty cache, so monitoring sees only beacons heard in
        // this window.
        beaconCache.clear(); // restart empty cache
        startScan();
        // Monitoring uses the on/off cycle. With a 1 s duration and 10 s idle interval, a cycle
        // lasts 11 s. While ranging, scanning stays on, unless discontinuous scanning is set.
        if((background || !hasRangingRegions()) && hasMonitoredRegions()) {
            scheduleAlarm(stopScanPendingIntent, scanDuration);
        }
    }

    /**
     * Start the BLE beacon scanning.
     */
    final void startScan(){
        bluetoothAdapter = getBluetoothAdapter();
        // Checks run in order: adapter, then location permission, then adapter enabled. Bluetooth
        // switched off sends no message and leaves isScanning false.
        if(bluetoothAdapter == null){ // the device does not support Bluetooth
            RecoBeaconParser.sendMessage(clientMessenger, null, 14, null); // service failure
        }else if(!RecoBeaconParser.hasLocationPermission(getApplicationContext())){ // location permission is needed for a BLE scan
            RecoBeaconParser.sendMessage(clientMessenger, null, 13, null); // location permission not granted
        }else {
            boolean isEnabled = false;
            try {
                isEnabled = bluetoothAdapter.isEnabled();
            }catch(SecurityException e){
                isEnabled = false;
            }
            if(isEnabled){
                try {
                    // startLeScan may return false. isScanning then stays false, so the next
                    // request tries to start again.
                    isScanning = bluetoothAdapter.startLeScan(leScanCallback);
                } catch(IllegalArgumentException | NullPointerException | IllegalStateException | SecurityException e) {
                    isScanning = false;
                    RecoBeaconParser.sendMessage(clientMessenger, null, 14, null); // service failure
                }
            }else{
                isScanning = false;
            }
        }
    }

    /**
     * Stop the beacon scanning, update the monitored regions, and expire the regions.
     */
    final void pauseScanning() {
        if (isScanning){
            stopScan();
        }

        // Regions are entered before expiry runs. Regions refreshed in this window are therefore
        // not timed out in the same pass.
        if (hasMonitoredRegions()) {
            // Update the monitoring regions
            updateMonitoredRegions();
            // Expire the monitoring regions
            expireRegions();

            beaconCache.clear();  // clear beacon cache each scan cycle
        }

        // The next scan window is scheduled when monitoring, while ranging only in discontinuous
        // mode.
        if((background || !hasRangingRegions()) && hasMonitoredRegions()){
            scheduleAlarm(startScanPendingIntent, scanIdleInterval);
        }
    }

    /**
     * Stop the BLE beacon scanning.
     */
    final void stopScan(){
        bluetoothAdapter = getBluetoothAdapter();
        if(bluetoothAdapter == null){ // the device does not support Bluetooth
            RecoBeaconParser.sendMessage(clientMessenger, null, 14, null); // service failure
        }else{
            try {
                bluetoothAdapter.stopLeScan(leScanCallback);
                // If stopLeScan throws, isScanning stays true.
                isScanning = false;
            } catch(NullPointerException | IllegalArgumentException | IllegalStateException | SecurityException e) {
                RecoBeaconParser.sendMessage(clientMessenger, null, 14, null); // service failure
            }
        }
    }

    /**
     * Monitor the beacons in monitoringRegions as specified in beaconCache.
     * Regions with matching beacons are entered, and notified when their state has changed.
     */
    final void updateMonitoredRegions() {
        synchronized(monitoringRegions) {

            // iterate over monitoring regions
            for (Map.Entry<RECOBeaconRegion, RegionMonitorState> entry : (Set<Map.Entry<RECOBeaconRegion, RegionMonitorState>>) monitoringRegions.entrySet()) {
                RECOBeaconRegion region = entry.getKey();

                // gather all cached beacons that are in monitoring region
                ArrayList<RECOBeacon> beaconsInRegion = filterBeacons(region, (Collection<RECOBeacon>) beaconCache.values());

                if(!beaconsInRegion.isEmpty()){ // check whether there are beacons meeting region condition
                    // Wall-clock milliseconds, the same clock expireRegions compares against.
                    long now = new Date().getTime();

                    // get region state of this region
                    RegionMonitorState regionState = entry.getValue();

                    // record that this region has been entered
                    regionState.enterRegion(now);

                    // notify entry and/or inside
                    if (regionState.isStateChanged()) {
                        RegionRangingInfo rangingInfo = new RegionRangingInfo(region, regionState, beaconsInRegion);
                        notifyEntry(rangingInfo);
                    }
                }
            }
        }
    } //end of updateMonitoredRegions

    /**
     * Compares the timer and each beacon region state, sending notifications for exited regions.
     */
    final void expireRegions() {
        long now = new Date().getTime();

        for (Map.Entry<RECOBeaconRegion, RegionMonitorState> entry : (Set<Map.Entry<RECOBeaconRegion, RegionMonitorState>>) monitoringRegions.entrySet()) {
            RECOBeaconRegion region = entry.getKey();

            // get current region state
            RegionMonitorState oldState = entry.getValue();
            RECOBeaconRegionState state = oldState.getState();

            // mark the region outside once it timed out or is still unknown
            boolean timedOut = oldState.isTimedOut(now, region.getRegionExpirationTimeMillis());
            // A region still unknown after a window with no matching beacon becomes outside. Every
            // monitored region therefore has a determined state after one cycle.
            if (timedOut || state == RECOBeaconRegionState.RECOBeaconRegionUnknown) {
                oldState.setState(RECOBeaconRegionState.RECOBeaconRegionOutside);
                entry.setValue(oldState);

                // state has changed, notify event
                if (oldState.isStateChanged()){
                    // Exit info carries no beacon list.
                    RegionRangingInfo rangingInfo = new RegionRangingInfo(region, oldState, null);
                    notifyExit(rangingInfo);
                }
            }
        }
    }

    /**
     * Report all distinct active ranging tasks for the current scanning cycle.
     */
    final void reportRangingResults() {
        for(Map.Entry<RECOBeaconRegion, BeaconBuffer> entry : (Set<Map.Entry<RECOBeaconRegion, BeaconBuffer>>) rangingRegions.entrySet()) {
            RegionBeaconsInfo beaconsInfo = new RegionBeaconsInfo(entry.getKey(), new ArrayList<RECOBeacon>(entry.getValue().getSortedBeacons()));
            RecoBeaconParser.sendMessage(clientMessenger, null, 8, beaconsInfo); // beacons ranged
            // The buffer is decremented after each report, so a beacon stays in reports for a few
            // intervals after it was last heard.
            entry.setValue(entry.getValue().decrementBuffers());
        }
        // Re-armed after each report, giving a repeating 1-second timer that stopRanging cancels.
        scheduleAlarm(callRangingPendingIntent, rangingInterval);
    }

    /* Visible methods for binding service */
    /**
     * Retrieves the binder object.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return serviceMessenger.getBinder();
    }
    /**
     * Store the binder object.
     */
    private Messenger serviceMessenger;

    /**
     * Initializes the BlueoothAdapter and AlarmManager on service create.
     */
    @Override
    public void onCreate(){
        super.onCreate();
        bluetoothAdapter = getBluetoothAdapter();
        alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        registerReceivers(); // registers the Broadcast receivers used in the alarm timer
    }

    @Override
    public void onDestroy(){
        // The maps are emptied first so stopScanning's pause does no region update and schedules
        // no further alarm.
        monitoringRegions.clear();
        rangingRegions.clear();
        stopScanning();
        // Receivers are unregistered only after scanning stops, since stopping can schedule no
        // alarm once the maps are empty.
        unregisterReceivers(); // unregister broadcast receivers
        super.onDestroy();
    }

    @Override
    public boolean onUnbind(Intent intent){
        return super.onUnbind(intent);
    }

}
