/*
 * Pairs a beacon region with a collection of beacons and moves both through an Android Parcel.
 * writeToParcel writes the region and then the beacons as an array, and readFromParcel reads them
 * back in that order and rebuilds the beacons as a new ArrayList.
 */
package com.vellatra.recosdk;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

/**
 * A class for storing a region and its beacons.
 */

public class RegionBeaconsInfo implements Parcelable {
    public static final Creator CREATOR = new Creator() {
        @Override
        public RegionBeaconsInfo createFromParcel(Parcel in) {
            return new RegionBeaconsInfo(in);
        }

        @Override
        public RegionBeaconsInfo[] newArray(int size) {
            return new RegionBeaconsInfo[size];
        }
    };

    private RECOBeaconRegion region;
    private Collection beacons;

    protected RegionBeaconsInfo(Parcel inp) {readFromParcel(inp);}

    protected RegionBeaconsInfo(RECOBeaconRegion inputRegion, Collection beaconCollection) {
        this.region = inputRegion;
        this.beacons = beaconCollection;
    }

    protected RECOBeaconRegion getRegion() {
        return this.region;
    }

    public void readFromParcel(Parcel in) {
        region = in.readParcelable(getClass().getClassLoader());
        // The parcel returns a Parcelable[]; copy it into a RECOBeacon[]
        Parcelable[] parcelables = in.readParcelableArray(getClass().getClassLoader());
        // A plain cast of the Parcelable[] would fail, so Arrays.copyOf builds a real
        // RECOBeacon[]; it throws ArrayStoreException if any element is not a RECOBeacon.
        RECOBeacon[] temp = Arrays.copyOf(parcelables, parcelables.length, RECOBeacon[].class);
        // Wrapping asList in a new ArrayList gives a resizable list instead of a fixed-size view
        // of the array.
        this.beacons = new ArrayList<RECOBeacon>(Arrays.asList(temp));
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
        // The collection must hold only RECOBeacon objects, because toArray into a RECOBeacon[]
        // rejects anything else; an empty collection writes a zero-length array.
        dest.writeParcelableArray((RECOBeacon[]) beacons.toArray(new RECOBeacon[beacons.size()]), flags);
    }
}
