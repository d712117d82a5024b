/*
 * Runs on the manager's side and turns numeric message codes from the service into calls on the
 * manager's listeners. Each case reads the listener field when the message arrives and does
 * nothing if it is null, so a message that arrives before its listener is set is dropped. Codes 3
 * and 5 carry a RegionRangingInfo, code 8 a RegionBeaconsInfo and code 4 a bare region; codes 13
 * and 14 carry nothing.
 */
package com.vellatra.recosdk;

import android.os.Handler;
import android.os.Message;

import java.util.Collection;

/**
 * A handler delivering the messages of RECOBeaconService to the listeners of RECOBeaconManager. {@hide}
 *
 */
class RECOBeaconCallbackHandler extends Handler {
    /**
     * The manager whose listeners are called.
     *
     */
    final RECOBeaconManager manager;

    /**
     * Creates the handler for the given manager.
     *
     */
    RECOBeaconCallbackHandler(RECOBeaconManager manager){
        this.manager = manager;
    }
    @Override
    public void handleMessage(Message message){
        // Codes match the ones the service passes to sendMessage; a code not listed here is
        // ignored.
        switch(message.what){
            // The service also sends code 12 after updateRangingConfig, with a BeaconFlags object,
            // so that reply also reaches onServiceConnect; obj is not read here.
            case 12: // service connected
                if(manager.serviceConnectListener != null){
                    manager.serviceConnectListener.onServiceConnect();
                }
                break;
            case 4: // monitoring started
                if(manager.monitoringListener != null) {
                    RECOBeaconRegion region = (RECOBeaconRegion) message.obj;
                    manager.monitoringListener.didStartMonitoringForRegion(region);
                }
                break;
            // Only Inside and Outside produce a call. For an exit the service builds the info with
            // null beacons, so only the region is passed on.
            case 3: // region entered or exited
                if(manager.monitoringListener != null) {
                    RegionRangingInfo rangingTask = (RegionRangingInfo) message.obj;
                    RECOBeaconRegionState state = rangingTask.getState().getState();
                    RECOBeaconRegion region = rangingTask.getRegion();
                    if(state == RECOBeaconRegionState.RECOBeaconRegionInside){
                        Collection<RECOBeacon> beacons = rangingTask.getBeacons();
                        manager.monitoringListener.didEnterRegion(region, beacons);
                    }else if(state == RECOBeaconRegionState.RECOBeaconRegionOutside){
                        manager.monitoringListener.didExitRegion(region);
                    }
                }
                break;
            // The service sends this before code 3 on every state change, and also in answer to a
            // region-state request.
            case 5: // state determined
                if(manager.monitoringListener != null) {
                    RegionRangingInfo rangingTask = (RegionRangingInfo) message.obj;
                    RECOBeaconRegionState state = rangingTask.getState().getState();
                    RECOBeaconRegion region = rangingTask.getRegion();
                    manager.monitoringListener.didDetermineStateForRegion(state, region);
                }
                break;
            case 8: // beacons ranged
                if(manager.rangingListener != null){
                    RegionBeaconsInfo beaconsInfo = (RegionBeaconsInfo) message.obj;
                    Collection<RECOBeacon> beacons = beaconsInfo.getBeacons();
                    RECOBeaconRegion region = beaconsInfo.getRegion();
                    manager.rangingListener.didRangeBeaconsInRegion(beacons, region);
                }
                break;
            // Sent when no Bluetooth adapter is found or starting or stopping a scan throws.
            case 14: // service failure
                if(manager.serviceConnectListener != null){
                    manager.serviceConnectListener.onServiceFail(RECOErrorCode.ANDROID_SYSTEM_ERROR);
                }
                break;
            // Sent instead of starting a scan when location permission is missing.
            case 13: // location permission not granted
                if(manager.serviceConnectListener != null){
                    manager.serviceConnectListener.onServiceFail(RECOErrorCode.RECO_LOCATION_PERMISSION_NOT_GRANTED);
                }
                break;
        }

    }

}
