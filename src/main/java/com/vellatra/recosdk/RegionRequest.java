package com.vellatra.recosdk;

/**
 * A region request sent from RECOBeaconManager to RECOBeaconService, with the scan periods. {@hide}
 */
class RegionRequest {
    private final RECOBeaconRegion region;
    private final long scanDuration;
    private final long scanIdleInterval;

    RegionRequest(RECOBeaconRegion region, long scanDuration, long scanIdleInterval) {
        this.region = region;
        this.scanDuration = scanDuration;
        this.scanIdleInterval = scanIdleInterval;
    }

    RECOBeaconRegion getRegion() {
        return this.region;
    }

    long getScanDuration() {
        return this.scanDuration;
    }

    long getScanIdleInterval() {
        return this.scanIdleInterval;
    }
}
