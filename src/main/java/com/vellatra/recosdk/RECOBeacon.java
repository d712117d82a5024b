/*
 * Holds one beacon's identity (UUID, major and minor) and calibrated TX power. updateRssi turns
 * each new RSSI reading into a filtered RSSI, a distance estimate and a proximity band. The
 * comparator sorts beacons nearest-first, and equality ignores the signal values. Instances cross
 * process boundaries as Parcelables that carry the identity and the latest signal values.
 */
package com.vellatra.recosdk;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Comparator;

public class RECOBeacon implements Parcelable {
    /**
     * Orders beacons by the proximity's compareTo, then by ascending accuracy; equal accuracy
     * compares as 0.
     */
    protected static Comparator comparator = new Comparator() {
        public int compare(Object lhs, Object rhs) {
            RECOBeacon beacon1 = (RECOBeacon)lhs;
            RECOBeacon beacon2 = (RECOBeacon)rhs;
            int proximityCompare = beacon1.getProximity().compareTo(beacon2.getProximity());
            if(proximityCompare == 0) {
                return beacon1.getAccuracy() < beacon2.getAccuracy() ? -1 : (beacon1.getAccuracy() == beacon2.getAccuracy() ? 0 : 1);
            } else {
                return proximityCompare;
            }
        }
    };
    public static final Creator CREATOR = new Creator() {
        public RECOBeacon createFromParcel(Parcel source) {
            return new RECOBeacon(source);
        }

        public RECOBeacon[] newArray(int size) {
            return new RECOBeacon[size];
        }
    };
    private String proximityUuid;
    private int major;
    private int minor;
    private int txPower;
    private int rssi;
    /**
     * Starts at 0 and is not written to the Parcel, so a parceled copy has 0.
     */
    private int buffer;
    private RECOProximity proximity;
    private double accuracy;
    private RssiFilter rssiFilter;

    protected RECOBeacon(Parcel p) {
        this.buffer = 0;
        this.readFromParcel(p);
    }

    protected RECOBeacon(String uuid, int major, int minor, int txPower) {
        this.buffer = 0;
        this.proximityUuid = uuid;
        this.major = major;
        this.minor = minor;
        this.txPower = txPower;
        this.rssiFilter = new RssiFilter();
    }

    // Estimates distance from the ratio of the received RSSI to the calibrated TX power
    private double calculateDistance(int rssi, int txPower) {
        // Zero RSSI means no reading and yields -1, which maps to unknown proximity. For example,
        // RSSI -50 with TX power -59 gives a ratio of 0.847, and 0.847^10 is about 0.19 m, which
        // is immediate. RSSI -65 gives a ratio of 1.102, and 0.89976·1.102^7.7095+0.111 is about
        // 2.01 m, which is far.
        double accuracy = -1.0D;
        if(rssi == 0) {
            accuracy = -1.0D;
        } else {
            double ratio = (double)rssi / txPower;
            if(ratio < 1.0D) {
                accuracy = Math.pow(ratio, 10.0D);
            } else {
                accuracy = 0.89976D * Math.pow(ratio, 7.7095D) + 0.111D;
            }
        }

        return accuracy;
    }

    private RECOProximity proximityFromAccuracy(double accuracy) {
        // The bands are: below 0 unknown, below 0.55 immediate, below 2.0 near, otherwise far.
        return accuracy < 0.0D? RECOProximity.RECOProximityUnknown : (accuracy < 0.55D? RECOProximity.RECOProximityImmediate : (accuracy < 2.0D? RECOProximity.RECOProximityNear : RECOProximity.RECOProximityFar));
    }

    protected void setBuffer(int buffer) {
        this.buffer = buffer;
    }

    protected void updateRssi(int rssi) {
        // Order matters here: accuracy uses the filtered RSSI, and proximity depends on that
        // accuracy.
        this.rssi = this.rssiFilter.filter(rssi);
        this.accuracy = this.calculateDistance(this.rssi, this.txPower);
        this.proximity = this.proximityFromAccuracy(this.accuracy);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        // UUIDs compare case-insensitively, so "abc" and "ABC" with the same major and minor are
        // equal; RSSI and distance are ignored.
        RECOBeacon compared = (RECOBeacon)o;
        return this.proximityUuid.toUpperCase().equals(compared.proximityUuid.toUpperCase()) && this.major == compared.major && this.minor == compared.minor;
    }

    public double getAccuracy() {
        return this.accuracy;
    }

    public int getBuffer() {
        return this.buffer;
    }

    public int getMajor() {
        return this.major;
    }

    public int getMinor() {
        return this.minor;
    }

    public RECOProximity getProximity() {
        return this.proximity;
    }

    public String getProximityUuid() {
        return this.proximityUuid;
    }

    public int getRssi() {
        return this.rssi;
    }

    public int getTxPower() {
        return this.txPower;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing one side without
     * the other misreads every later field. The RSSI filter and the buffer are not restored.
     */
    public void readFromParcel(Parcel p) {
        this.proximityUuid = p.readString();
        this.major = p.readInt();
        this.minor = p.readInt();
        this.txPower = p.readInt();
        this.rssi = p.readInt();
        this.proximity = (RECOProximity)p.readParcelable(this.getClass().getClassLoader());
        this.accuracy = p.readDouble();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.proximityUuid);
        dest.writeInt(this.major);
        dest.writeInt(this.minor);
        dest.writeInt(this.txPower);
        dest.writeInt(this.rssi);
        dest.writeParcelable(this.getProximity(), flags);
        dest.writeDouble(this.getAccuracy());
    }
}
