/*
 * Carries a region state through a Parcel as its ordinal. writeToParcel writes ordinal(), and
 * CREATOR reads that int back as an index into values(). Reordering or inserting constants
 * therefore changes what an already written parcel decodes to.
 */
package com.vellatra.recosdk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * State of a monitored {@link RECOBeaconRegion}.
 */
public enum RECOBeaconRegionState implements Parcelable {
    RECOBeaconRegionInside,
    RECOBeaconRegionOutside,
    RECOBeaconRegionUnknown;

    public static final Creator<RECOBeaconRegionState> CREATOR = new Creator<RECOBeaconRegionState>() {
        @Override
        public RECOBeaconRegionState createFromParcel(Parcel in) {
            // An int outside 0 to 2 throws ArrayIndexOutOfBoundsException.
            return values()[in.readInt()];
        }

        @Override
        public RECOBeaconRegionState[] newArray(int size) {
            return new RECOBeaconRegionState[size];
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
