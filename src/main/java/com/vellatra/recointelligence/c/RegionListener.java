/*
 * Callbacks RegionMonitor raises when venue or info regions are found, entered or exited.
 */
package com.vellatra.recointelligence.c;

import com.vellatra.recointelligence.b.BeaconSpot;

public interface RegionListener {
    void onFoundInfoRegion(BeaconSpot beaconSpot);
    void onFoundVenueRegion(BeaconSpot beaconSpot);

    void didEnterRegion(BeaconSpot beaconSpot);
    void didExitRegion(BeaconSpot beaconSpot);
}
