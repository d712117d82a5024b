/*
 * Carries a proximity through a Parcel as its ordinal, which CREATOR reads back as an index into
 * values(). The declaration order that enum comparison uses also fixes this encoding, so Immediate
 * is 0 and Unknown is 3.
 */
package com.vellatra.recosdk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Proximity of a {@link RECOBeacon}, nearest first, so that sorting puts the nearest beacons first.
 */
public enum RECOProximity implements Parcelable {
    RECOProximityImmediate,
    RECOProximityNear,
    RECOProximityFar,
    RECOProximityUnknown;

    public static final Creator<RECOProximity> CREATOR = new Creator<RECOProximity>() {
        @Override
        public RECOProximity createFromParcel(Parcel in) {
            // Any int other than 0 to 3 throws ArrayIndexOutOfBoundsException.
            return values()[in.readInt()];
        }

        @Override
        public RECOProximity[] newArray(int size) {
            return new RECOProximity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ordinal());
    }
}
