package com.vellatra.recosdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.util.ArrayList;
import java.util.Collection;

/**
 * {@link android.bluetooth.BluetoothAdapter.LeScanCallback} implementation for retrieving the beacon objects. {@hide}
 *
 */
class BeaconScanCallback implements BluetoothAdapter.LeScanCallback {

    /**
     * Store the service caller instance.
     *
     */
    final RECOBeaconService service;

    /**
     * Constructor.
     *
     * @param service   The calling RECOBeaconService instance
     */
    BeaconScanCallback(RECOBeaconService service){
        // Runs for each BLE scan result and feeds the service's cache and ranging buffers.
        this.service = service;
    }

    /**
     * Filter the regions with beacon parameter's out of the registered regions in the BeaconService.
     *
     * @param beacon    The beacon to find the matching region.
     * @param regions   The region collection to search for.
     * @return          The arraylist of regions with matching beacon parameter's.
     */
    private ArrayList<RECOBeaconRegion> filterRegions(RECOBeacon beacon, Collection<RECOBeaconRegion> regions) {

        // filtered arraylist of regions
        ArrayList<RECOBeaconRegion> result = new ArrayList<RECOBeaconRegion>();

        // iterate over each region
        for (RECOBeaconRegion region : regions) {
            if (region.matches(beacon)) {
                result.add(region);
            }
        }

        return result;
    }

    /**
     * Put the beacons in the buffer for ranging.
     *
     * @param beacon    The beacon to be inserted in the buffer.
     */
    private void dispatchBeacon(RECOBeacon beacon) {

        // put this discovered beacon into dispatch queue
        ArrayList<RECOBeaconRegion> regions = filterRegions(beacon, service.rangingRegions.keySet());
        if(!regions.isEmpty()){
            // add filtered beacon into buffer for each matching region queue
            for(RECOBeaconRegion region : regions) {
                BeaconBuffer beaconBuffer = (BeaconBuffer) service.rangingRegions.get(region);
                beaconBuffer.addBeacon(beacon);
            }
        }
    }

    /**
     * Scan callback for extracting the beacons from the BLE scan response.
     *
     * @param device        Bluetooth device of the beacon.
     * @param rssi          Detected rssi value.
     * @param scanRecord    Scan response byte array.
     */
    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {

        // A non-negative RSSI is clamped to 0 before it is stored.
        if(rssi >= 0){ // filter error rssi value
            rssi = 0;
        }

        // Records that do not parse as a beacon come back null and are ignored.
        RECOBeacon beacon = RecoBeaconParser.parseBeacon(scanRecord, service.includeDetails);
        if (beacon != null) {
            // UUID, major and minor form the key. A repeat sighting reuses the cached object, so
            // RSSI updates and ranging buffers share that one object.
            String key = beacon.getProximityUuid() + "-" + beacon.getMajor() + "-" + beacon.getMinor();
            if(service.beaconCache.containsKey(key)) {
                beacon = (RECOBeacon) service.beaconCache.get(key);
            }
            beacon.updateRssi(rssi);

            service.beaconCache.put(key, beacon);

            // Beacons are dispatched only while ranging. Monitoring reads the cache when the scan
            // pauses.
            if(service.hasRangingRegions()){
                dispatchBeacon(beacon);
            }
        }

    }

}
