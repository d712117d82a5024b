package com.vellatra.recosdk;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Buffer with list of beacons for updating the state of rangingRegions in the RECOBeaconService. {@hide}
 */
public class BeaconBuffer {
    private ArrayList<RECOBeacon> beacons;

    /* constructor */
    /**
     * Creates new beacon buffer objects.
     */
    protected BeaconBuffer() {
        beacons = new ArrayList<RECOBeacon>();
    }

    /* get beacons list */
    /**
     * Retrieves the full list of beacons, sorted with the beacon comparator.
     */
    protected ArrayList<RECOBeacon> getSortedBeacons() {
        // Sorts in place and returns the internal list itself, not a copy.
        synchronized(beacons) {
            // sort with the beacon comparator
            Collections.sort(beacons, RECOBeacon.comparator);
        }
        return beacons;
    }

    /* add beacon */
    /**
     * Add a beacon into the beacon buffer.
     */
    protected void addBeacon(RECOBeacon beacon) {
        synchronized(beacons) {
            // An existing entry is removed and re-added at the end, and its countdown resets to 5.
            if(beacons.contains(beacon)) {
                beacons.remove(beacon);
            }
            beacon.setBuffer(5);
            beacons.add(beacon);
        }
    } //end of addBeacon

    /* decrement beacon buffer */
    /**
     * Decrement the buffer count by one for the values in beacon buffer, and remove them once reach zero.
     * This keeps beacons that are missed in a single BLE scanning cycle in the ranging results.
     */
    protected BeaconBuffer decrementBuffers() {
        // A beacon set to 5 is reported in six consecutive reports: it counts down 5, 4, 3, 2, 1,
        // 0 and is removed when found at 0.
        for(int i=0; i<beacons.size(); i++) {
            int buffer = (beacons.get(i)).getBuffer();
            if(buffer == 0) {
                beacons.remove(i);
                i--; // the next beacon moved to this index
            }
            else {
                (beacons.get(i)).setBuffer(--buffer);
            }
        }
        return this;
    } //end of decrementBuffer
}
