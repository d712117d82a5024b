package com.vellatra.recosdk;

import java.util.ArrayDeque;

/**
 * Smooths the successive RSSI readings of one beacon: the mean of the latest readings. An error
 * reading (0) is left out; with no real reading yet the result is 0. {@hide}
 */
class RssiFilter {
    private static final int WINDOW = 5;
    private final ArrayDeque<Integer> readings = new ArrayDeque<Integer>();
    private int sum = 0;

    int filter(int rssi) {
        if (rssi != 0) {
            readings.addLast(rssi);
            sum += rssi;
            if (readings.size() > WINDOW) {
                sum -= readings.removeFirst();
            }
        }
        return readings.isEmpty() ? 0 : Math.round((float) sum / readings.size());
    }
}
