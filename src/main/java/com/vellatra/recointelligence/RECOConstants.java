/*
 * Holds the library's shared constants: version identifiers, scan timing, region UUIDs, preference
 * file names and network limits. Two fields, SCAN_RECO_ONLY and USER_ID, are mutable statics.
 */
package com.vellatra.recointelligence;

import java.util.Arrays;
import java.util.HashSet;

public class RECOConstants {
    /** SDK related constants */
    public static final String SDK_VERSION_NAME = "v2";
    /**
     * Numeric version that both RECOIntelligence and RECOIntelligenceService pass to the native
     * configuration call.
     */
    public static final int SDK_VERSION = 6;
    /**
     * Resolves to "v2.1.5", which RECOIntelligence.getSdkVersion returns.
     */
    public static final String SDK_VERSION_STRING = SDK_VERSION_NAME + ".1.5";

    /** Beacon Detection related constants */
    public static boolean SCAN_RECO_ONLY = false;

    public static final long SCAN_TIME = 1000L; // milliseconds
    public static final long SLEEP_TIME = 3000L; // milliseconds

    public static final String TEST_ID = "TEST VENUE REGION";
    public static final String TEST_UUID = "C9138A39-FAB0-4648-B844-592F56B7ACDD";

    public static final String VENUE_ID = "VENUE REGION";
    public static final String VENUE_UUID = "328228AD-CD49-4A58-B7BC-28D8D8A74E34";

    /**
     * 10000 ms is 10 seconds; MAX_REGION_DURATION below is 3600000 ms, which is one hour.
     */
    public static final long REGION_EXPIRATION = 10000L; // milliseconds
    public static final long MAX_REGION_DURATION = 3600000L; // milliseconds

    // Discontinuous BLE Scan model list
    public static final HashSet DISCONT_MODELS = new HashSet<>(Arrays.asList(
            "IM-.+L", "Nexus 4", "Nexus 7", "Nexus 5X",
            "SM-G710L", "SM-N910L", "SM-G900L", "LG-D329L", "LG-F180L", "LG-F320L"));

    /** PreferenceManager related constants */
    public static final String USER_PREF = "UserPref";
    public static final String REGION_PREF = "RegionPref";
    public static final String VENUE_PREF = "VenuePref";
    public static final String REGION_LIST_PREF = "RegionListPref";

    /** Network related constants */
    public final static int NETWORK_TIMEOUT_INTERVAL_MILLIS = 15000;
    /**
     * Works with the 15000 ms timeout above, which is 15 seconds.
     */
    public final static int NETWORK_MAX_RETRY = 2;

    public final static int APPKEY_LENGTH = 32;
    public final static int USER_ID_LENGTH = 12;

    /**
     * Starts null and is passed as the user id to RINative.setConfiguration by both entry classes.
     */
    public static String USER_ID = null;

}
