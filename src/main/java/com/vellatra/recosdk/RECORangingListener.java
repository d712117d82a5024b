package com.vellatra.recosdk;

import java.util.Collection;

/**
 * Listener which must be implemented for usage of RECORanging function in {@link RECOBeaconManager}.
 *
 */
public interface RECORangingListener {
    /**
     * This function is called with the beacons ranged in a region.
     *
     * @param beacons	Collection of beacons ranged in the region.
     * @param region	Region with ranged beacons.
     */
    public void didRangeBeaconsInRegion(Collection<RECOBeacon> beacons, RECOBeaconRegion region);

    /**
     * This function is called when ranging beacons in a region has failed.
     *
     * @param region	Region with beacons failed ranging.
     * @param reason    RECOErrorCode
     */
    public void rangingBeaconsDidFailForRegion(RECOBeaconRegion region, RECOErrorCode reason);
}
