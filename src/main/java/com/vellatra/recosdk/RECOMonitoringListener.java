package com.vellatra.recosdk;

import java.util.Collection;

/**
 * Listener which must be implemented for usage of RECOMonitoring function in {@link RECOBeaconManager}.
 *
 */
public interface RECOMonitoringListener {
    /**
     * This function is called when you successfully start monitoring.
     *
     * @param region The {@link RECOBeaconRegion} to start monitoring.
     */
    public void didStartMonitoringForRegion(RECOBeaconRegion region);

    /**
     * This function is called when the device enters a monitoring region ({@link RECOBeaconRegionState#RECOBeaconRegionInside})
     *
     * @param region The {@link RECOBeaconRegion} that have entered.
     * @param collection The collection of the beacons detected in the region
     */
    public void didEnterRegion(RECOBeaconRegion region, Collection<RECOBeacon> collection);

    /**
     * This function is called when the device exits a monitoring region ({@link RECOBeaconRegionState#RECOBeaconRegionOutside})
     *
     * @param region The {@link RECOBeaconRegion} that have exited.
     */
    public void didExitRegion(RECOBeaconRegion region);

    /**
     * Called when the state of a monitored region is determined.
     *
     * @param state State of the determined region
     * @param region Region whose state is determined.
     */
    public void didDetermineStateForRegion(RECOBeaconRegionState state, RECOBeaconRegion region);

    /**
     * This function is called when requesting the monitoring for a region has failed for some internal reason.
     *
     * @param region The {@link RECOBeaconRegion} that failed monitoring.
     * @param reason error reason
     */
    public void monitoringDidFailForRegion(RECOBeaconRegion region, RECOErrorCode reason);

}
