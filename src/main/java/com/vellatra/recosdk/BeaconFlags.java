/*
 * Carries two boolean flags and an int count between processes by writing them to an Android
 * Parcel and rebuilding them through CREATOR. Writing and reading use one fixed field order, so
 * the two methods must change together.
 */
package com.vellatra.recosdk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Holds two flags and a count that can be passed through a Parcel.
 */
public class BeaconFlags implements Parcelable {
    /**
     * The Parcel framework uses this to rebuild instances, and createFromParcel delegates to the
     * Parcel constructor.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public BeaconFlags createFromParcel(Parcel in) {
            return new BeaconFlags(in);
        }

        @Override
        public BeaconFlags[] newArray(int size) {
            return new BeaconFlags[size];
        }
    };
    private boolean enabled;
    private boolean active;
    private int count;

    protected BeaconFlags(Parcel in) {
        readFromParcel(in);
    }

    protected BeaconFlags(boolean enabled, boolean active, int count) {
        this.enabled = enabled;
        this.active = active;
        this.count = count;
    }

    public void readFromParcel(Parcel in) {
        // Each flag travels as a single byte, and any nonzero byte reads back as true.
        enabled = in.readByte() != 0;
        active = in.readByte() != 0;
        count = in.readInt();
    }

    protected boolean isEnabled() {
        return this.enabled;
    }

    protected boolean isActive() {
        return this.active;
    }

    protected int getCount() {
        return this.count;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order enabled, active, count must match readFromParcel, or later fields would be
        // read from the wrong bytes.
        dest.writeByte((byte) (enabled ? 1 : 0));
        dest.writeByte((byte) (active ? 1 : 0));
        dest.writeInt(count);
    }
}
