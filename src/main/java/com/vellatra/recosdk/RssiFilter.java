package com.vellatra.recosdk;

import java.util.ArrayDeque;

/**
 * Smooths the successive RSSI readings of one beacon: the mean of the latest readings. {@hide}
 */
class RssiFilter {
    private static final int WINDOW = 5;
    private final ArrayDeque<Integer> readings = new ArrayDeque<Integer>();
    private int sum = 0;

    int filter(int rssi) {
        readings.addLast(rssi);
        sum += rssi;
        if (readings.size() > WINDOW) {
            sum -= readings.removeFirst();
        }
        return Math.round((float) sum / readings.size());
    }
}
