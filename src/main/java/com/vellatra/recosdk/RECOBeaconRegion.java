package com.vellatra.recosdk;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.concurrent.TimeUnit;

/**
 * Region identity rests on uniqueIdentifier alone: equals and hashCode ignore the UUID, major and
 * minor. As a map key in the service, a region therefore replaces any other region with the same
 * identifier.
 */
public class RECOBeaconRegion implements Parcelable {
    /**
     * proximity UUID of this beacon region.
     *
     */
    private String proximityUuid;

    /**
     * major value of this beacon region, null matches any major.
     *
     */
    private Integer major;

    /**
     * minor value of this beacon region, null matches any minor.
     *
     */
    private Integer minor;

    /**
     * unique identifier of this beacon region.
     *
     */
    private String uniqueIdentifier;

    /**
     * Default value of proximityUUID(24DDF411-8CF1-440C-87CD-E368DAF9C93E)
     *
     */
    private final String defaultProximityUuid = "24DDF4118CF1440C87CDE368DAF9C93E";

    /**
     * Timeout interval of beacon objects in region. Default value is 60 seconds.
     *
     */
    private long expirationTimeMillis = TimeUnit.SECONDS.toMillis(60);

    /**
     * Whether entering the region is notified. Default value is true.
     *
     */
    private boolean notifyOnEntry = true;

    /**
     * Whether exiting the region is notified. Default value is true.
     *
     */
    private boolean notifyOnExit = true;

    /**
     * Creates a region; a null or empty proximityUUID falls back to the default proximityUUID.
     *
     * @param proximityUuid Proximity UUID
     * @param major Major value, or null
     * @param minor Minor value, or null
     * @param uniqueIdentifier The unique Identifier String
     */
    public RECOBeaconRegion(String proximityUuid, Integer major, Integer minor, String uniqueIdentifier){

        //check proximityUUID and strip the dashes (default value: 24DDF411-8CF1-440C-87CD-E368DAF9C93E)
        if(proximityUuid == null || proximityUuid.length() == 0){
            proximityUuid = defaultProximityUuid;
        }
        // Dashes are stripped before the length check. The dashed 8-4-4-4-12 form and the bare
        // 32-character form both pass, and only the length is checked.
        proximityUuid = proximityUuid.replaceAll("-", "");
        // The UUID is checked before the identifier. A bad UUID is reported even when
        // uniqueIdentifier is also null.
        if(proximityUuid.length() != 32){
            throw new RuntimeException("Invalid proximityUUID. Check proximityUUID first.");
        } else if(uniqueIdentifier == null){
            throw new NullPointerException("RECOBeaconRegion cannot have null uniqueIdentifier. Call with uniqueIdentifier.");
        }

        // Regions built by these constructors always have a non-null, dash-free, 32-character
        // proximityUuid and a non-null uniqueIdentifier.
        this.proximityUuid = proximityUuid;
        this.uniqueIdentifier = uniqueIdentifier;
        this.major = major;
        this.minor = minor;
        this.notifyOnEntry = true;
        this.notifyOnExit = true;
    }

    /**
     * Creates a region that matches Bluetooth beacons.
     * @param proximityUuid Proximity UUID
     * @param major Major value, or null
     * @param uniqueIdentifier The unique Identifier String
     */
    public RECOBeaconRegion(String proximityUuid, Integer major, String uniqueIdentifier){
        this(proximityUuid, major, null, uniqueIdentifier);
    }

    /**
     * Creates a region that matches Bluetooth beacons.
     * @param proximityUuid Proximity UUID
     * @param uniqueIdentifier The unique Identifier String
     */
    public RECOBeaconRegion(String proximityUuid, String uniqueIdentifier){
        this(proximityUuid, null, null, uniqueIdentifier);
    }

    /**
     * Judge whether the beacon is in the region.
     * @param beacon The beacon object to judge
     * @return true, if the condition corresponding to the beacon is satisfy in the region, false, otherwise.
     */
    boolean matches(RECOBeacon beacon){

        // A null minor or major matches any value. The UUID compare ignores case. The first
        // mismatch returns false, in the order minor, major, UUID.
        if(minor != null && minor.intValue() != beacon.getMinor()) { // check if minor matches beacon.minor
            return false;
        }else if(major != null && major.intValue() != beacon.getMajor()) { // check if major matches beacon.major
            return false;
        }else if(proximityUuid != null && !(proximityUuid.toUpperCase().equals(beacon.getProximityUuid().toUpperCase()))) { // check if proximity uuid matches beacon.proximityUUID
            return false;
        }

        return true; // all checks passed! this region contains this beacon
    }

    /* Parcelable methods */
    protected RECOBeaconRegion(Parcel in){
        readFromParcel(in);
    }
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        // Equality compares only uniqueIdentifier, ignoring case. A null identifier on this side
        // counts as equal to any region.
        if(!(o instanceof RECOBeaconRegion)) return false;
        RECOBeaconRegion other = (RECOBeaconRegion)o;
        boolean identifierEqual;
        if(this.uniqueIdentifier == null || this.uniqueIdentifier.toUpperCase().equals(other.getUniqueIdentifier().toUpperCase()))
            identifierEqual = true;
        else
            identifierEqual = false;
        return identifierEqual;
    }

    public void writeToParcel(Parcel dest, int flags){
        dest.writeString(proximityUuid);
        dest.writeString(uniqueIdentifier);
        // -1 stands for null, so a real major or minor of -1 reads back as null. The field order
        // here must match readFromParcel exactly.
        dest.writeInt(major == null ? -1 : major); //-1 mean null
        dest.writeInt(minor == null ? -1 : minor); //-1 mean null
        dest.writeByte((byte)(notifyOnEntry ? 1 : 0)); //1 == true
        dest.writeByte((byte)(notifyOnExit ? 1 : 0)); //1 == true
    }
    /**
     * Fields are read in the order writeToParcel writes them. expirationTimeMillis is not
     * parcelled, so a region rebuilt from a parcel has the 60-second default.
     */
    public void readFromParcel(Parcel in){
        proximityUuid = in.readString();
        uniqueIdentifier = in.readString();
        int parcelMajor = in.readInt();
        major = parcelMajor == -1 ? null : parcelMajor; //-1 means null
        int parcelMinor = in.readInt();
        minor = parcelMinor == -1 ? null : parcelMinor; //-1 means null
        notifyOnEntry = in.readByte() != 0;
        notifyOnExit = in.readByte() != 0;
    }

    /**
     * Variable for support Parcelable. {@hide}
     */
    public static final Parcelable.Creator CREATOR
            = new Parcelable.Creator() {
        public RECOBeaconRegion createFromParcel(Parcel in) {
            return new RECOBeaconRegion(in);
        }

        public RECOBeaconRegion[] newArray(int size) {
            return new RECOBeaconRegion[size];
        }
    };
    /* End: Parcelable methods */

    // Getter & Setter

    /** {@hide} */
    public String getProximityUuid() {
        return proximityUuid;
    }

    /** {@hide} */
    public Integer getMajor() {
        return major;
    }

    /** {@hide} */
    public Integer getMinor() {
        return minor;
    }

    /** {@hide} */
    public String getUniqueIdentifier() {
        return uniqueIdentifier;
    }

    @Override
    public int hashCode() {
        // Hashes only the identifier, ignoring case as equals does.
        return this.uniqueIdentifier.toUpperCase().hashCode();
    }

    /** {@hide} */
    public long getRegionExpirationTimeMillis () {
        return expirationTimeMillis;
    }

    /** {@hide} */
    public void setRegionExpirationTimeMillis(long regionExpirationTimeMillis) {
        this.expirationTimeMillis = regionExpirationTimeMillis;
    }

    /** {@hide} */
    public boolean getNotifyOnEntry(){
        return this.notifyOnEntry;
    }

    /** {@hide} */
    public void setNotifyOnEntry(boolean notifyOnEntry){
        this.notifyOnEntry = notifyOnEntry;
    }

    /** {@hide} */
    public boolean getNotifyOnExit(){
        return this.notifyOnExit;
    }

    /** {@hide} */
    public void setNotifyOnExit(boolean notifyOnExit){
        this.notifyOnExit = notifyOnExit;
    }
}
