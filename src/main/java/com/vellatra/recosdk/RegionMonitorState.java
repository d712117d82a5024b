/*
 * Tracks one region's monitoring data: its current and previous state, whether the last update
 * changed it, when the region was entered, and a beacon list. setState moves the current state
 * into previous and sets the change flag. enterRegion stamps an entry time that isTimedOut
 * measures against a timeout. Only the current state goes through a Parcel.
 */
package com.vellatra.recosdk;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;

public class RegionMonitorState implements Parcelable {
    public static final Creator CREATOR = new Creator() {
        @Override
        public RegionMonitorState createFromParcel(Parcel in) {
            return new RegionMonitorState(in);
        }

        @Override
        public RegionMonitorState[] newArray(int size) {
            return new RegionMonitorState[size];
        }
    };

    private RECOBeaconRegionState currentState;
    private RECOBeaconRegionState previousState;
    private boolean stateChanged;
    private ArrayList beacons;
    private long entryTime;

    protected RegionMonitorState() {
        this.entryTime = -1;
        this.previousState = null;
        this.currentState = RECOBeaconRegionState.RECOBeaconRegionUnknown;
        this.stateChanged = false;
        this.beacons = new ArrayList<RECOBeacon>();
    }

    protected RegionMonitorState(Parcel in) {
        readFromParcel(in);
    }

    protected void readFromParcel(Parcel in) {
        this.currentState = in.readParcelable(getClass().getClassLoader());
    }

    /**
     * stateChanged reflects only this latest call, so setting the same state twice in a row clears
     * it; the states are compared by reference.
     */
    protected void setState(RECOBeaconRegionState newState) {
        this.previousState = this.currentState;
        this.currentState = newState;

        if (this.previousState != this.currentState) {
            this.stateChanged = true;
        } else {
            this.stateChanged = false;
        }
    }

    protected boolean isStateChanged() {
        return this.stateChanged;
    }

    protected boolean enterRegion(long time) {
        this.entryTime = time;
        setState(RECOBeaconRegionState.RECOBeaconRegionInside);
        return true;
    }

    /**
     * A timeout needs time minus entryTime to be strictly greater than timeout: entry 1000, time
     * 4500, timeout 3000 gives 3500 > 3000, so true. entryTime is then reset to -1, so later calls
     * return false until enterRegion runs again.
     */
    protected boolean isTimedOut(long time, long timeout) {
        boolean isTimedOut = false;
        if (this.entryTime != -1 && (time - this.entryTime) > timeout) {
            isTimedOut = true;
        }

        if (isTimedOut) {
            this.entryTime = -1;
        }

        return isTimedOut;
    }

    protected RECOBeaconRegionState getState() {
        return this.currentState;
    }

    protected RECOBeaconRegionState getPreviousState() {
        return this.previousState;
    }

    /**
     * Sorts the list in place while holding its lock and returns that same list, not a copy, so
     * callers see any later changes to it.
     */
    protected ArrayList getSortedBeacons() {
        synchronized (beacons) {
            Collections.sort(beacons, RECOBeacon.comparator); // Sort beacons
        }
        return beacons;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // readFromParcel reads exactly this one value, so any field added here must also be read
        // there, in the same order.
        dest.writeParcelable(currentState, flags);
    }
}
