/*
 * Keeps SDK state in two preference stores. One records when each beacon was last sent, keyed by
 * the beacon's toString; the other holds the appkey, advertising id and a generated user id. The
 * single instance is built from the first context passed to getInstance, and later contexts are
 * ignored. setSentRegionValue and isAlreadySentRegion work as a pair to suppress repeating a
 * beacon within RECOConstants.MAX_REGION_DURATION.
 */
package com.vellatra.recointelligence.util;

import android.content.Context;

import com.vellatra.recointelligence.RECOConstants;
import com.vellatra.recointelligence.b.BeaconSpot;

import java.util.Random;

public class RecoPreferences {

    private static RecoPreferences instance = null;

    private PrefStore regionPrefs = null;
    private PrefStore userPrefs = null;

    private RecoPreferences( Context context ) {
        regionPrefs = new PrefStore( context, RECOConstants.REGION_PREF );
        userPrefs = new PrefStore( context, RECOConstants.USER_PREF );
    }


    public static RecoPreferences getInstance( Context context ) {
        if ( null == instance ) {
            synchronized ( RecoPreferences.class ) {
                if ( null == instance ) {
                    instance = new RecoPreferences( context );
                }
            }
        }

        return instance;
    }


    public synchronized void clearSentRegionValues() {
        regionPrefs.clearAll();
    }

    public synchronized String getAdvertisingId() {
        return userPrefs.get( "advertisingId", "" );
    }

    public synchronized String getAppkey() {
        return userPrefs.get( "appkey", "" );
    }

    /**
     * A null beacon counts as already sent.
     */
    public synchronized boolean isAlreadySentRegion( BeaconSpot beacon ) {
        boolean isAlreadySent = true;

        if ( null != beacon ) {
            long time = -1;

            // A missing key returns -1, and a value stored under another type throws
            // ClassCastException, also mapped to -1; both mean not yet sent.
            try {
                time = regionPrefs.get( beacon.toString(), -1L );
            } catch ( ClassCastException e ) {
                time = -1;
            }

            // A stored time in the future, as after the clock is set back, also counts as not
            // sent. Example: sent at t and checked at t+d; d below MAX_REGION_DURATION gives true,
            // otherwise false.
            if ( time == -1 || System.currentTimeMillis() < time ) {
                isAlreadySent = false;
            } else {
                long diff = System.currentTimeMillis() - time;

                if ( diff < RECOConstants.MAX_REGION_DURATION ) {
                    isAlreadySent = true;
                } else {
                    isAlreadySent = false;
                }
            }
        }

        return isAlreadySent;
    }

    public synchronized void removeSentRegionValue( BeaconSpot beacon ) {
        if ( null != beacon ) {
            regionPrefs.remove( beacon.toString() );
        }
    }

    public synchronized void setAdvertisingId( String advertisingId ) {
        userPrefs.set( "advertisingId", advertisingId );
    }

    public synchronized void setAppkey( String appkey ) {
        userPrefs.set( "appkey", appkey );
    }

    public synchronized void setRandomUserId() {
        // The id is generated once and reused from storage afterwards, and every call copies it
        // into RECOConstants.USER_ID.
        if ( userPrefs.contains( "userid" ) ) {
            RECOConstants.USER_ID = userPrefs.get( "userid", null );
        } else {
            RECOConstants.USER_ID = generateRandomString( RECOConstants.USER_ID_LENGTH );
            userPrefs.set( "userid", RECOConstants.USER_ID );
        }
    }

    public synchronized void setSentRegionValue( BeaconSpot beacon ) {
        if ( null != beacon ) {
            regionPrefs.set( beacon.toString(), System.currentTimeMillis() );
        }
    }


    /**
     * Each character is drawn uniformly from the 62 letters and digits; a len of 0 gives an empty
     * string.
     */
    private synchronized String generateRandomString( int len ) {
        String AB = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        Random rnd = new Random();

        StringBuilder sb = new StringBuilder();

        for ( int i = 0; i < len; i++ ) {
            sb.append( AB.charAt( rnd.nextInt( AB.length() ) ) );
        }

        return sb.toString();
    }


}
