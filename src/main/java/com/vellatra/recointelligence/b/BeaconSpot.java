/*
 * Holds a beacon region's UUID, optional major and minor, identifier and expiration time, built by
 * hand, from an SDK region or from a ranged beacon. UUIDs taken from SDK objects are stored
 * without hyphens. An unset major or minor is kept as -1, and that marker decides which region
 * constructor toRECOBeaconRegion picks and which parts hashCode, toJSONString and toString
 * include. Equality ignores the identifier and the expiration, comparing only UUID, major and
 * minor.
 */
package com.vellatra.recointelligence.b;

import com.vellatra.recointelligence.RECOConstants;
import com.vellatra.recointelligence.util.Logger;
import com.vellatra.recosdk.RECOBeacon;
import com.vellatra.recosdk.RECOBeaconRegion;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Container class for region's unique identifier.
 * RECOIntelligence defines a beacon spot as:
 * { uuid: ..., major: ..., minor: ...}
 * major and minor can be omitted if a spot has only UUID.
 */
public class BeaconSpot {
    private final String tag = getClass().getSimpleName();

    private final String uuid;
    private final String identifier;
    /**
     * -1 marks an unset major or minor. Set values run from 0 to 65535.
     */
    private final int major;
    private final int minor;

    /**
     * Only mutable field; defaults to RECOConstants.REGION_EXPIRATION and is copied onto the
     * region built by toRECOBeaconRegion.
     */
    private long regionExpirationTimeMillis;

    public BeaconSpot(String uuid, String identifier) {
        this(uuid, -1, -1, identifier);
    }

    public BeaconSpot(String uuid, int major, String identifier) {
        this(uuid, major, -1, identifier);
    }

    public BeaconSpot(String uuid, int major, int minor, String identifier) {
        this.uuid = uuid;
        this.major = major;
        this.minor = minor;
        this.identifier = identifier;

        this.regionExpirationTimeMillis = RECOConstants.REGION_EXPIRATION;
    }

    public BeaconSpot(RECOBeaconRegion recoBeaconRegion) {
        // Hyphens are stripped, as in the beacon constructor, so spots from regions and from
        // beacons compare equal for the same UUID.
        this.uuid = recoBeaconRegion.getProximityUuid().replaceAll("-", "");

        // A null major or minor on the region maps to the -1 unset marker.
        this.major = (recoBeaconRegion.getMajor() == null ? -1 : recoBeaconRegion.getMajor().intValue());
        this.minor = (recoBeaconRegion.getMinor() == null ? -1 : recoBeaconRegion.getMinor().intValue());
        this.identifier = recoBeaconRegion.getUniqueIdentifier();

        // Unlike the other constructors, this keeps the region's own expiration instead of the
        // default.
        this.regionExpirationTimeMillis = recoBeaconRegion.getRegionExpirationTimeMillis();
    }

    public BeaconSpot(RECOBeacon recoBeacon, String identifier) {
        this.uuid = recoBeacon.getProximityUuid().replaceAll("-", "");
        // A ranged beacon's major and minor are plain ints, so both are set here, narrowing the
        // spot to that beacon's values.
        this.major = recoBeacon.getMajor();
        this.minor = recoBeacon.getMinor();
        this.identifier = identifier;

        this.regionExpirationTimeMillis = RECOConstants.REGION_EXPIRATION;
    }

    public String getUUID() {
        return uuid;
    }

    public String getIdentifier() {
        return this.identifier;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public long getRegionExpirationTimeMillis() {
        return regionExpirationTimeMillis;
    }

    public void setRegionExpirationTimeMillis(long regionExpirationTimeMillis) {
        this.regionExpirationTimeMillis = regionExpirationTimeMillis;
    }

    public RECOBeaconRegion toRECOBeaconRegion() {
        RECOBeaconRegion recoBeaconRegion;

        // UUID only
        if (major == -1 && minor == -1) {
            recoBeaconRegion = new RECOBeaconRegion(uuid, identifier);
            recoBeaconRegion.setRegionExpirationTimeMillis(regionExpirationTimeMillis);
        }
        // UUID and major
        else if (major != -1 && minor == -1) {
            recoBeaconRegion = new RECOBeaconRegion(uuid, major, identifier);
            recoBeaconRegion.setRegionExpirationTimeMillis(regionExpirationTimeMillis);
        }
        // UUID, major, and minor
        else {
            recoBeaconRegion = new RECOBeaconRegion(uuid, major, minor, identifier);
            recoBeaconRegion.setRegionExpirationTimeMillis(regionExpirationTimeMillis);
        }

        return recoBeaconRegion;
    }

    @Override
    public int hashCode() {
        // Parts are concatenated without separators, e.g. uuid "ab" with major 1 and minor 23
        // hashes "ab123", the same as major 12 and minor 3; equal spots still always hash alike.
        String thisString = this.uuid;
        if (major != -1) {
            thisString += major;
        }

        if (minor != -1) {
            thisString += minor;
        }

        return thisString.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        // Compares UUID, major and minor only, so spots with different identifiers or expirations
        // are equal.
        BeaconSpot compareTarget = (BeaconSpot) o;

        boolean isSameMinor = this.minor == compareTarget.getMinor();
        boolean isSameMajor = this.major == compareTarget.getMajor();
        boolean isSameUuid = this.uuid.equals(compareTarget.getUUID());

        return isSameMinor && isSameMajor && isSameUuid;
    }

    /**
     * Yields e.g. {"uuid":"ab","major":1} for a spot with no minor, or an empty string if building
     * the object fails.
     */
    public String toJSONString() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("uuid", uuid);

            if (major != -1) {
                jsonObject.put("major", major);
            }

            if (minor != -1) {
                jsonObject.put("minor", minor);
            }
        } catch (JSONException e) {
            Logger.e(tag, "JSONException. Fail to convert spot to JSONObject.");
            e.printStackTrace();

            return "";
        }

        return jsonObject.toString();
    }

    @Override
    public String toString() {
        // Joins the set parts with '|', e.g. "ab|1|23", or gives just the UUID when major and
        // minor are unset.
        String thisString = this.uuid;

        if (major != -1) {
            thisString += "|" + major;
        }

        if (minor != -1) {
            thisString += "|" + minor;
        }

        return thisString;
    }
}
