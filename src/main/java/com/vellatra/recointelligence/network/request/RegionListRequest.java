/*
 * Parses the server's region list into BeaconSpot objects and hands them to the listener's
 * onReceiveRegion; the outgoing log string is the JSON of a BeaconSpot body. Each array entry
 * needs a uuid and may add major and minor. Each entry gets a key derived from those fields and
 * the same expiration time from RECOConstants.
 */
package com.vellatra.recointelligence.network.request;

import com.vellatra.recointelligence.RECOConstants;
import com.vellatra.recointelligence.b.BeaconSpot;
import com.vellatra.recointelligence.util.Logger;
import com.vellatra.recointelligence.jni.RINative;
import com.vellatra.recointelligence.network.RINetworkResult;
import com.vellatra.recointelligence.network.ResponseListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegionListRequest extends NetworkRequest{
    private final String logTag = this.getClass().getSimpleName();

    public RegionListRequest(int requestType) {
        super(requestType);
    }

    public RegionListRequest(int requestType, RINative nativeLib) {
        super(requestType, nativeLib);
    }

    private ArrayList parseRegions(RINetworkResult data) {
        JSONArray resultList = (JSONArray)data.getData();
        BeaconSpot beaconSpot;
        ArrayList result;
        try {
            result = new ArrayList();
            for(int i = 0; i < resultList.length(); ++i) {
                JSONObject object = resultList.getJSONObject(i);
                String uuid = object.getString("uuid");
                boolean hasMajor;
                boolean hasMinor;
                hasMajor = object.has("major");
                hasMinor = object.has("minor");

                // Region key: uuid, optionally followed by |major and |minor
                String uuidKey = uuid;

                // Entries take one of three shapes: neither field, major only, or both. With uuid
                // U, major "5" and minor "7" the key is U|5|7; with major "5" alone it is U|5. An
                // entry with minor but no major takes the last branch, where reading major throws
                // JSONException.
                if (!hasMajor && !hasMinor) {
                    beaconSpot = new BeaconSpot(uuid, uuidKey);
                } else if (!hasMinor) {
                    // Major and minor are read as strings and then parsed. A non-numeric value
                    // throws NumberFormatException, which this catch does not handle.
                    int major = Integer.parseInt(object.getString("major"));
                    uuidKey += "|" + major;
                    beaconSpot = new BeaconSpot(uuid, major, uuidKey);
                } else {
                    int major = Integer.parseInt(object.getString("major"));
                    int minor = Integer.parseInt(object.getString("minor"));
                    uuidKey += "|" + major + "|" + minor;
                    beaconSpot = new BeaconSpot(uuid, major, minor, uuidKey);
                }

                beaconSpot.setRegionExpirationTimeMillis(RECOConstants.REGION_EXPIRATION);
                result.add(beaconSpot);
            }

        } catch (JSONException e) {
            Logger.e(logTag, "Fail to get object from JSONObject");
            Logger.e(logTag, "Result data: " + data.getData());
            e.printStackTrace();
            // Any JSON error discards the regions already parsed, so the listener gets an empty
            // list rather than a partial one.
            result = new ArrayList();
        }

        return result;
    }

    @Override
    protected void processResponse(RINetworkResult data, Object payload, ResponseListener callback) {
        Logger.di(logTag, "processResponse");
        ArrayList result = parseRegions(data);
        callback.onReceiveRegion(result);
    }

    @Override
    public String generateLogString(Object body) {
        long currentTime = currentTimeSeconds();
        String logString = ((BeaconSpot)body).toJSONString();
        Logger.di(logTag, "generateLogString, logString: " + logString);

        return nativeLib.generateLogString(requestType, currentTime, logString);
    }
}
