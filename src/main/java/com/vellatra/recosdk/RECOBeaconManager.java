/*
 * Process-wide entry point that binds the app to RECOBeaconService and forwards monitoring and
 * ranging requests to it as Messenger messages through RecoBeaconParser. It keeps its own lists of
 * monitored and ranged regions, a count of bind calls, and scan flags, and it resends the flags
 * when the count changes while connected. Callers get the instance, set listeners, call bind and,
 * once connected, start regions. The last unbind stops every region, clears the listeners, unbinds
 * and restores the default flags. Problems are reported through the connect, monitoring or ranging
 * listeners rather than by return values.
 */
package com.vellatra.recosdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

public class RECOBeaconManager {
    /**
     * The defaults are 1,000 ms of scanning and 10,000 ms of sleep. The current values are copied
     * into each RegionRequest when it is sent.
     */
    static final long defaultScanPeriod = TimeUnit.SECONDS.toMillis(1L);
    static final long defaultSleepPeriod = TimeUnit.SECONDS.toMillis(10L);
    private static RECOBeaconManager instance = null;
    protected RECOMonitoringListener monitoringListener;
    protected RECORangingListener rangingListener;
    protected RECOServiceConnectListener serviceConnectListener;
    /**
     * Non-null only between onServiceConnected and a disconnection or the final unbind; isBound
     * tests just this field.
     */
    Messenger serviceMessenger;
    Messenger replyMessenger;
    /**
     * Copy-on-write lists let unbind iterate over a snapshot while stopMonitoringForRegion and
     * stopRangingBeaconsInRegion remove from the same list.
     */
    private CopyOnWriteArrayList monitoredRegions;
    private CopyOnWriteArrayList rangedRegions;
    private long scanPeriod;
    private long sleepPeriod;
    private boolean discontinuousScan;
    private Context context;
    /**
     * Net number of bind calls that were not refused, less unbind calls. bindService runs only
     * when the count reaches 1, and the service is released when the count falls to zero. The
     * value reaches the service inside BeaconFlags.
     */
    private int bindCount;
    private boolean fullScan;
    private boolean batterySaving;
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            RECOBeaconManager.this.serviceMessenger = new Messenger(service);
            // Replies from the service are delivered to RECOBeaconCallbackHandler, which is given
            // this manager.
            RECOBeaconManager.this.replyMessenger = new Messenger(new RECOBeaconCallbackHandler(RECOBeaconManager.this));
            // Sends the flags, bind count and discontinuous scan flag as soon as the link exists,
            // since calls made before this point had no messenger to send through.
            RECOBeaconManager.this.sendConfiguration();
            RecoBeaconParser.sendMessage(RECOBeaconManager.this.serviceMessenger, RECOBeaconManager.this.replyMessenger, 10, Boolean.valueOf(RECOBeaconManager.this.discontinuousScan));
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Clearing both messengers makes isBound false; bindCount, the region lists and the
            // listeners are kept.
            RECOBeaconManager.this.serviceMessenger = null;
            RECOBeaconManager.this.replyMessenger = null;
        }
    };

    protected RECOBeaconManager(Context context) {
        this.serviceMessenger = null;
        this.replyMessenger = null;
        this.discontinuousScan = false;
        this.fullScan = true;
        this.batterySaving = true;
        this.context = context;
        this.scanPeriod = defaultScanPeriod;
        this.sleepPeriod = defaultSleepPeriod;
        this.monitoredRegions = new CopyOnWriteArrayList();
        this.rangedRegions = new CopyOnWriteArrayList();
        this.bindCount = 0;
    }

    /**
     * Reports at most one problem: first not being bound, then the missing listener for the
     * requested mode, and only when a connect listener is set. It never stops the caller, which
     * goes on with its own checks.
     */
    private void checkListener(boolean monitoring) {
        if(!this.isBound() && this.serviceConnectListener != null) {
            this.serviceConnectListener.onServiceFail(RECOErrorCode.RECO_MANAGER_NOT_BIND);
        } else if(monitoring) {
            if(this.monitoringListener == null && this.serviceConnectListener != null) {
                this.serviceConnectListener.onServiceFail(RECOErrorCode.RECO_NULL_MONITORING_LISTENER);
            }
        } else if(this.rangingListener == null && this.serviceConnectListener != null) {
            this.serviceConnectListener.onServiceFail(RECOErrorCode.RECO_NULL_RANGING_LISTENER);
        }

    }

    private boolean hasBleFeature() {
        return this.context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    private boolean isBluetoothEnabled() {
        boolean isEnabled = false;
        // BluetoothManager exists only from API 18, so older devices are treated as having
        // Bluetooth off.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            isEnabled = false;
        } else {
            BluetoothManager btManager = (BluetoothManager) this.context.getSystemService(Context.BLUETOOTH_SERVICE);
            if(btManager == null) {
                isEnabled = false;
            } else {
                BluetoothAdapter btAdapter = null;

                try {
                    btAdapter = btManager.getAdapter();
                } catch (IllegalArgumentException ignored) {
                }

                // An adapter that is missing, or whose lookup threw IllegalArgumentException
                // above, counts as disabled.
                if(btAdapter == null) {
                    isEnabled = false;
                } else {
                    isEnabled = btAdapter.isEnabled();
                }
            }
        }

        return isEnabled;
    }

    private long getScanPeriod() {
        return this.scanPeriod;
    }

    private long getSleepPeriod() {
        return this.sleepPeriod;
    }

    final void sendConfiguration() {
        // Always sends all three current values together, so a change to any one of them means
        // resending the whole set.
        RecoBeaconParser.sendMessage(this.serviceMessenger, this.replyMessenger, 11, new BeaconFlags(this.fullScan, this.batterySaving, this.bindCount));
    }

    public static RECOBeaconManager getInstance(Context context) {
        // Both batterySaving and fullScan default to true.
        return getInstance(context, true, true);
    }

    /** @deprecated */
    @Deprecated
    public static RECOBeaconManager getInstance(Context context, boolean fullScan) {
        // Battery saving is forced on; only fullScan comes from the caller.
        return getInstance(context, true, fullScan);
    }

    /**
     * Every call overwrites both flags on the shared instance, so the latest caller's settings win.
     * They reach the service only at the next sendConfiguration. The context kept is the
     * application's, so bind and unbind run on the same one whoever called last.
     */
    public static RECOBeaconManager getInstance(Context context, boolean batterySaving, boolean fullScan) {
        if(instance == null) {
            synchronized (RECOBeaconManager.class) {
                if (instance == null) {
                    instance = new RECOBeaconManager(context);
                }
            }
        }

        instance.context = context.getApplicationContext();
        instance.batterySaving = batterySaving;
        instance.fullScan = fullScan;
        return instance;
    }

    public void bind(RECOServiceConnectListener connectListener) {
        // The count rises before the checks, so a caller that is already connected just resends
        // the flags with the new count. For example, two bind calls before connection leave
        // bindCount at 2 with a single bindService call, and onServiceConnected then sends 2. The
        // stored connect listener is always the latest one passed.
        ++this.bindCount;
        this.serviceConnectListener = connectListener;
        if(this.isBound()) {
            this.sendConfiguration();
        } else if(this.bindCount == 1) {
            Intent i = new Intent(this.context, RECOBeaconService.class);
            // If binding is refused, the listener is told and the count drops back, so the next
            // bind tries again.
            if(!this.context.bindService(i, this.serviceConnection, Context.BIND_AUTO_CREATE)) {
                --this.bindCount;
                this.serviceConnectListener.onServiceFail(RECOErrorCode.RECO_MANAGER_NOT_BIND);
            }
        }

    }

    public ArrayList getMonitoredRegions() {
        // Returns a copy, so callers cannot change the manager's list.
        return new ArrayList(this.monitoredRegions);
    }

    public ArrayList getRangedRegions() {
        return new ArrayList(this.rangedRegions);
    }

    public boolean hasPermission() {
        return RecoBeaconParser.hasLocationPermission(this.context);
    }

    public boolean isBound() {
        return this.serviceMessenger != null;
    }

    /**
     * Needs both the BLE system feature and Bluetooth switched on; ranging uses the same test.
     */
    public boolean isMonitoringAvailable() {
        return this.hasBleFeature() && this.isBluetoothEnabled();
    }

    public boolean isRangingAvailable() {
        return this.hasBleFeature() && this.isBluetoothEnabled();
    }

    public void requestStateForRegion(RECOBeaconRegion region) {
        this.checkListener(true);
        // Checks run in order: permission, null region, then membership. A region that is not
        // being monitored gets an unknown-state answer locally, without contacting the service.
        if(!RecoBeaconParser.hasLocationPermission(this.context)) {
            this.monitoringListener.monitoringDidFailForRegion(region, RECOErrorCode.RECO_LOCATION_PERMISSION_NOT_GRANTED);
        } else if(region == null) {
            this.monitoringListener.monitoringDidFailForRegion(region, RECOErrorCode.RECO_NULL_REGION);
        } else if(!this.monitoredRegions.contains(region)) {
            this.monitoringListener.didDetermineStateForRegion(RECOBeaconRegionState.RECOBeaconRegionUnknown, region);
        } else {
            RecoBeaconParser.sendMessage(this.serviceMessenger, this.replyMessenger, 9, new RegionRequest(region, this.getScanPeriod(), this.getSleepPeriod()));
        }

    }

    public void setDiscontinuousScan(boolean discontinuousScan) {
        // Only a change is sent. Before connection the new value is stored, and onServiceConnected
        // sends it.
        if(this.discontinuousScan != discontinuousScan) {
            this.discontinuousScan = discontinuousScan;
            RecoBeaconParser.sendMessage(this.serviceMessenger, this.replyMessenger, 10, Boolean.valueOf(this.discontinuousScan));
        }

    }

    public void setMonitoringListener(RECOMonitoringListener monitoringListener) {
        this.monitoringListener = monitoringListener;
    }

    public void setRangingListener(RECORangingListener rangingListener) {
        this.rangingListener = rangingListener;
    }

    public void setScanPeriod(long scanPeriodMillis) {
        // Periods are not resent on their own; they reach the service only in later region
        // messages.
        this.scanPeriod = scanPeriodMillis;
    }

    public void setSleepPeriod(long sleepPeriodMillis) {
        this.sleepPeriod = sleepPeriodMillis;
    }

    public void startMonitoringForRegion(RECOBeaconRegion region) throws RemoteException {
        this.checkListener(true);
        if(!RecoBeaconParser.hasLocationPermission(this.context)) {
            this.monitoringListener.monitoringDidFailForRegion(region, RECOErrorCode.RECO_LOCATION_PERMISSION_NOT_GRANTED);
        } else if(region == null) {
            this.monitoringListener.monitoringDidFailForRegion(region, RECOErrorCode.RECO_NULL_REGION);
        } else {
            // Removing and then adding keeps one entry per equal region and moves it to the end.
            // The start message is sent even for a region already monitored, and it carries the
            // current periods.
            this.monitoredRegions.remove(region);
            this.monitoredRegions.add(region);
            RecoBeaconParser.sendMessage(this.serviceMessenger, this.replyMessenger, 1, new RegionRequest(region, this.getScanPeriod(), this.getSleepPeriod()));
        }

    }

    public void startRangingBeaconsInRegion(RECOBeaconRegion region) throws RemoteException {
        this.checkListener(false);
        if(!RecoBeaconParser.hasLocationPermission(this.context)) {
            this.rangingListener.rangingBeaconsDidFailForRegion(region, RECOErrorCode.RECO_LOCATION_PERMISSION_NOT_GRANTED);
        } else if(region == null) {
            this.rangingListener.rangingBeaconsDidFailForRegion(region, RECOErrorCode.RECO_NULL_REGION);
        } else {
            this.rangedRegions.remove(region);
            this.rangedRegions.add(region);
            RecoBeaconParser.sendMessage(this.serviceMessenger, this.replyMessenger, 6, new RegionRequest(region, this.getScanPeriod(), this.getSleepPeriod()));
        }

    }

    public void stopMonitoringForRegion(RECOBeaconRegion region) throws RemoteException {
        this.checkListener(true);
        // The listener is told before the NullPointerException is thrown, so a null region both
        // reports and aborts.
        if(region == null) {
            this.monitoringListener.monitoringDidFailForRegion(region, RECOErrorCode.RECO_NULL_REGION);
            throw new NullPointerException("Cannot stop monitoring null RECOBeaconRegion.");
        } else {
            // A stop message goes out only if the region was in the list, so stopping an unknown
            // region does nothing.
            if(this.monitoredRegions.remove(region)) {
                RecoBeaconParser.sendMessage(this.serviceMessenger, this.replyMessenger, 2, new RegionRequest(region, this.getScanPeriod(), this.getSleepPeriod()));
            }

        }
    }

    public void stopRangingBeaconsInRegion(RECOBeaconRegion region) throws RemoteException {
        this.checkListener(false);
        if(region == null) {
            this.rangingListener.rangingBeaconsDidFailForRegion(region, RECOErrorCode.RECO_NULL_REGION);
            throw new NullPointerException("Cannot stop ranging null RECOBeaconRegion.");
        } else {
            // Same rule as for monitoring: only regions in the list produce a stop message.
            if(this.rangedRegions.remove(region)) {
                RecoBeaconParser.sendMessage(this.serviceMessenger, this.replyMessenger, 7, new RegionRequest(region, this.getScanPeriod(), this.getSleepPeriod()));
            }

        }
    }

    public void unbind() throws RemoteException {
        // Unbinding while not connected reports to the connect listener, if one is set, and then
        // throws, leaving bindCount unchanged.
        if(!this.isBound()) {
            if(this.serviceConnectListener != null) {
                this.serviceConnectListener.onServiceFail(RECOErrorCode.RECO_MANAGER_NOT_BIND);
            }

            throw new RemoteException("RECOBeaconManager is not bound to RECOBeaconService. Call RECOBeaconManager.bind(RECOServiceConnectListener) first.");
        } else {
            --this.bindCount;
            // Only the call that brings the count to zero tears anything down. Two bind calls and
            // one unbind leave the count at 1 and everything running.
            if(this.bindCount <= 0) {
                // Regions are stopped before the listener is cleared and before the messengers are
                // dropped, because each stop checks the listeners and sends through the service
                // messenger. Each stop also removes its region, which leaves both lists empty.
                Iterator iterator = this.monitoredRegions.iterator();

                while(iterator.hasNext()) {
                    RECOBeaconRegion region = (RECOBeaconRegion)iterator.next();
                    this.stopMonitoringForRegion(region);
                }

                this.monitoringListener = null;
                iterator = this.rangedRegions.iterator();

                while(iterator.hasNext()) {
                    RECOBeaconRegion region = (RECOBeaconRegion)iterator.next();
                    this.stopRangingBeaconsInRegion(region);
                }

                this.rangingListener = null;
                // unbindService does not trigger onServiceDisconnected, so the messengers are
                // cleared here by hand.
                this.context.unbindService(this.serviceConnection);
                this.serviceMessenger = null;
                this.replyMessenger = null;
                // The flags go back to the constructor's defaults without a message to the
                // service; the next connection sends them.
                this.discontinuousScan = false;
                this.fullScan = true;
                this.batterySaving = true;
            }

        }
    }

    public String version() {
        return "1.1.3";
    }
}
