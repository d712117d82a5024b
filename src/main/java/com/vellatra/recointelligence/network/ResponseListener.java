/*
 * Callbacks for parsed server responses: a list of BeaconSpot regions, info for one BeaconSpot as
 * JSON, or failure to get that info.
 */
package com.vellatra.recointelligence.network;

import java.util.ArrayList;

import org.json.JSONObject;

import com.vellatra.recointelligence.b.BeaconSpot;

public interface ResponseListener {
    public void onReceiveRegion( ArrayList<BeaconSpot> beacons );

    public void onReceiveInfo( BeaconSpot beacon, JSONObject jsonObject );

    public void onReceiveInfoFail( BeaconSpot beacon );
}
