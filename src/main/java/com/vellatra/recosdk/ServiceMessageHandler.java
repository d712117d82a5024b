package com.vellatra.recosdk;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A handler for request messages sent to RECOBeaconService. {@hide}
 *
 */
class ServiceMessageHandler extends Handler {

    /**
     * The Beacon Service instance that stores the client messenger.
     *
     */
    final RECOBeaconService service;

    /**
     * Weak reference to the beacon service handling the requests.
     *
     */
    private WeakReference serviceRef;

    /**
     * Constructor.
     *
     * @param service   The service that stores the client messenger.
     * @param ref       The stored reference of the beacon service.
     */
    protected ServiceMessageHandler(RECOBeaconService service, RECOBeaconService ref) {
        this.service = service;
        // In RECOBeaconService, both arguments are the same instance.
        this.serviceRef = new WeakReference(ref);
    }
    @Override
    public void handleMessage(Message message){
        final int requestType = message.what;
        RECOBeaconService serviceObj =(RECOBeaconService) serviceRef.get();
        // Overwritten on every request, so replies go to the most recent sender. This happens
        // before the request is handled, so any message it triggers already uses the new target.
        service.clientMessenger = message.replyTo;
        switch(requestType){
            case 1: // start monitoring
            {
                RegionRequest request = (RegionRequest) message.obj;
                RECOBeaconRegion monitoredRegion = request.getRegion();
                long scanDuration = request.getScanDuration();
                long scanIdleInterval = request.getScanIdleInterval();
                // Durations are set before starting because the start may restart scanning with
                // them. They are service-wide, so the last request's values win.
                serviceObj.setScanDurations(scanDuration, scanIdleInterval);
                serviceObj.startMonitoring(monitoredRegion);
                break;
            }
            case 2: // stop monitoring
            {
                RegionRequest request = (RegionRequest) message.obj;
                RECOBeaconRegion monitoredRegion = request.getRegion();
                serviceObj.stopMonitoring(monitoredRegion);
                break;
            }
            case 9: // request region state
            {
                RegionRequest request = (RegionRequest) message.obj;
                RECOBeaconRegion monitoredRegion = request.getRegion();
                serviceObj.reportRegionState(monitoredRegion);
                break;
            }
            case 6: // start ranging
            {
                RegionRequest request = (RegionRequest) message.obj;
                RECOBeaconRegion rangedRegion = request.getRegion();
                long scanDuration = request.getScanDuration();
                long scanIdleInterval = request.getScanIdleInterval();
                serviceObj.setScanDurations(scanDuration, scanIdleInterval);
                serviceObj.startRanging(rangedRegion);
                break;
            }
            case 7: // stop ranging
            {
                RegionRequest request = (RegionRequest) message.obj;
                RECOBeaconRegion rangedRegion = request.getRegion();
                serviceObj.stopRanging(rangedRegion);

                break;
            }
            case 10: // set background mode
            {
                // Unboxing cast; obj must be a Boolean here.
                boolean setMode = (boolean)message.obj;
                serviceObj.setBackgroundMode(setMode);
                break;
            }
            case 11: // update ranging config
            {
                BeaconFlags flags = (BeaconFlags)message.obj;
                // getCount becomes rangingMode.
                serviceObj.updateRangingConfig(flags.isEnabled(), flags.isActive(), flags.getCount());
                break;

            }

        }

    }

}
