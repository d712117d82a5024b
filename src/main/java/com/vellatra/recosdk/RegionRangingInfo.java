/*
 * Bundles a beacon region, its RegionMonitorState and a collection of beacons so they can pass
 * through an Android Parcel. writeToParcel writes the region, then the state, then the beacon
 * array, and readFromParcel reads them back in that order, rebuilding the beacons as a new
 * ArrayList.
 */
package com.vellatra.recosdk;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

/**
 * A class for storing a region, its monitoring state and its beacons.
 */
public class RegionRangingInfo implements Parcelable {
    public static final Creator CREATOR = new Creator() {
        @Override
        public RegionRangingInfo createFromParcel(Parcel in) {
            return new RegionRangingInfo(in);
        }

        @Override
        public RegionRangingInfo[] newArray(int size) {
            return new RegionRangingInfo[size];
        }
    };

    private RECOBeaconRegion region;
    private RegionMonitorState state;
    private Collection beacons;

    protected RegionRangingInfo(Parcel in) {
        readFromParcel(in);
    }

    protected RegionRangingInfo(RECOBeaconRegion region, RegionMonitorState state, Collection beaconCollection) {
        this.region = region;
        this.state = state;
        this.beacons = beaconCollection;
    }

    protected RECOBeaconRegion getRegion() {
        return this.region;
    }

    public void readFromParcel(Parcel in) {
        region = in.readParcelable(getClass().getClassLoader());
        // RegionMonitorState's own parcel code rebuilds the state, and that code carries only its
        // current state.
        state = in.readParcelable(getClass().getClassLoader());
        // The parcel returns a Parcelable[]; copy it into a RECOBeacon[]
        Parcelable[] parcelables = in.readParcelableArray(getClass().getClassLoader());
        // Arrays.copyOf with RECOBeacon[].class converts the array where a direct cast of the
        // Parcelable[] would fail; any element that is not a RECOBeacon throws
        // ArrayStoreException.
        RECOBeacon[] temp = Arrays.copyOf(parcelables, parcelables.length, RECOBeacon[].class);

        // Turn the temp array into a Collection<RECOBeacon>
        this.beacons = new ArrayList<RECOBeacon>(Arrays.asList(temp));
    }

    protected RegionMonitorState getState() {
        return this.state;
    }

    protected Collection getBeacons() {
        return this.beacons;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(region, flags);
        dest.writeParcelable(state, flags);
        // Every element must be a RECOBeacon for toArray into a RECOBeacon[] to succeed, and this
        // write order must stay in step with readFromParcel.
        dest.writeParcelableArray((RECOBeacon[]) beacons.toArray(new RECOBeacon[beacons.size()]), flags);
    }
}
