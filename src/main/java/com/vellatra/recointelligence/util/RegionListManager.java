/*
 * Persists beacon regions as preference keys of the form uuid, uuid|major or uuid|major|minor,
 * each mapped to the time it was saved. saveRegion and removeRegion build that key from a
 * RECOBeaconRegion, and loadPreviousRegions turns keys back into regions through convertToRegion.
 * Entries that are too old are dropped, and each restored region gets
 * RECOConstants.REGION_EXPIRATION. One PrefStore sits behind a single instance built from the
 * first context given.
 */
package com.vellatra.recointelligence.util;

import android.content.Context;

import com.vellatra.recointelligence.RECOConstants;
import com.vellatra.recosdk.RECOBeaconRegion;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class RegionListManager {

    private final String tag = getClass().getSimpleName();
    
    private static RegionListManager instance = null;
    private PrefStore prefs = null;

    //convert "UUID|major|minor" to RECOBeaconRegion with the given uniqueIdentifier
    private RECOBeaconRegion convertToRegion( String identifier, String line ) {

        RECOBeaconRegion region;

        // "[|]" is a character class because a bare "|" is regex alternation, which would split
        // between every character.
        String[] split = line.split( "[|]" );
        int splitSize = split.length;


        String uuidString = split[ 0 ];

        Logger.di(tag, "convertToRegion(): "+line);

        // Example: "U|5" yields a region with major 5 and no minor; four or more parts yield null,
        // which loadPreviousRegions skips.
        switch ( splitSize ) {
            case 1:
                region = new RECOBeaconRegion( uuidString, identifier );
                break;

            case 2:
                int major = Integer.valueOf( split[ 1 ] );
                region = new RECOBeaconRegion( uuidString, major, identifier );
                break;

            case 3:
                major = Integer.valueOf( split[ 1 ] );
                int minor = Integer.valueOf( split[ 2 ] );
                region = new RECOBeaconRegion( uuidString, major, minor, identifier );
                break;

            default:
                region = null;
                break;
        }

        return region;
    }


    private RegionListManager( Context context ) {
        prefs = new PrefStore( context, RECOConstants.REGION_LIST_PREF );
    }

    public static RegionListManager getInstance( Context context ) {
        if ( null == instance ) {
            synchronized ( RegionListManager.class ) {
                if ( null == instance ) {
                    instance = new RegionListManager( context );
                }
            }
        }

        return instance;
    }

    public void clearAll() {
        prefs.clearAll();
    }


    // "UUID|major|minor"
    public HashSet loadPreviousRegions() {
        Logger.di(tag, "loadPreviousRegions()");
        HashSet set = new HashSet();

        Set<String> keySet = prefs.getAllKeys();
        

        for ( String key: keySet ) {

            Logger.di(tag, "key = " + key);

            // saveRegion stores a long per key; a missing key reads as -1 and is removed below.
            long previousTime = prefs.get( key, -1L );
            long current = System.currentTimeMillis();
            // saved regions are restored only within 12 hours
            long lock_last_limit = 43200000L;

            // Example: a key saved at t and loaded at t+43200001 ms is over the limit and is
            // deleted instead of restored, while exactly 43200000 ms still restores. Removing here
            // does not disturb the loop because getAllKeys returned a copy.
            if ( current - previousTime > lock_last_limit || previousTime < 0 ) {
                prefs.remove( key );
                continue;
            }

            // The key is also passed as the unique identifier, so a restored region's identifier
            // is its uuid|major|minor string rather than the identifier it was saved under.
            RECOBeaconRegion region = convertToRegion( key, key );
            if ( null != region ) {
                region.setRegionExpirationTimeMillis( RECOConstants.REGION_EXPIRATION );
                set.add( region );
                Logger.di(tag, "prev region + " + region.getUniqueIdentifier() );
            }
        }

        return set;
    }

    public void removeRegion( RECOBeaconRegion region ) {
        String uuid = region.getProximityUuid();
        Integer major = region.getMajor();
        Integer minor = region.getMinor();
        // Must build the same key format that convertToRegion parses, or the stored entry is
        // never matched.
        String key = uuid;

        if ( major != null ) {
            key = key + "|" + major;
        }
        if ( minor != null ) {
            key = key + "|" + minor;
        }

        prefs.remove( key );
    }

    public void saveRegion( RECOBeaconRegion region ) {
        String uuid = region.getProximityUuid();
        Integer major = region.getMajor();
        Integer minor = region.getMinor();
        String key = uuid;

        // Saving the same region again overwrites its key with the current time, restarting the
        // window that loadPreviousRegions allows.
        if ( major != null ) {
            key = key + "|" + major;
        }
        if ( minor != null ) {
            key = key + "|" + minor;
        }
        long timeMillis = System.currentTimeMillis();
        prefs.set( key, timeMillis );
    }

    public void saveRegions( Collection regions ) {
        Iterator iterator = regions.iterator();

        while ( iterator.hasNext() ) {
            // Each element must be a RECOBeaconRegion, or the cast throws ClassCastException.
            RECOBeaconRegion region = (RECOBeaconRegion) iterator.next();
            saveRegion( region );
        }
    }
}
