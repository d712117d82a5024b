/*
 * Drives the RECO beacon manager for one venue region plus a changing set of info regions, turning
 * SDK callbacks into RegionListener events. bind() connects to the service; onServiceConnect
 * reloads the persisted info regions and starts monitoring the venue and them. Entering the venue
 * stops info-region ranging and ranges the venue until one beacon is seen, which is reported as
 * onFoundVenueRegion; updateRegions replaces the info set, persists it and ranges all of it. Info
 * regions report entry, exit, and a first ranged hit that sentRegionCache suppresses until exit or
 * unbind(), which stops everything.
 */
package com.vellatra.recointelligence.c;

import android.content.Context;
import android.os.Build;
import android.os.RemoteException;

import com.vellatra.recointelligence.RECOConstants;
import com.vellatra.recointelligence.b.BeaconSpot;
import com.vellatra.recointelligence.util.Logger;
import com.vellatra.recointelligence.util.RecoPreferences;
import com.vellatra.recointelligence.util.RegionListManager;
import com.vellatra.recointelligence.jni.RINative;
import com.vellatra.recosdk.RECOBeacon;
import com.vellatra.recosdk.RECOBeaconManager;
import com.vellatra.recosdk.RECOBeaconRegion;
import com.vellatra.recosdk.RECOBeaconRegionState;
import com.vellatra.recosdk.RECOErrorCode;
import com.vellatra.recosdk.RECOMonitoringListener;
import com.vellatra.recosdk.RECORangingListener;
import com.vellatra.recosdk.RECOServiceConnectListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegionMonitor implements RECOMonitoringListener, RECORangingListener,
        RECOServiceConnectListener {
    private final String tag = getClass().getSimpleName();

    private RECOBeaconManager beaconManager;
    /**
     * In-memory info regions (RECOBeaconRegion elements); mirrors regionStore, which updateRegions
     * writes and onServiceConnect reads back.
     */
    private HashSet regions;
    private RECOBeaconRegion venueRegion;
    /**
     * Set true only in onServiceConnect and false in unbind(), so it stays false between bind()
     * and the service connecting.
     */
    private boolean isBound;

    private Context context;

    private RegionListener listener;

    // Persistent data
    private RegionListManager regionStore;
    /**
     * Remembers info regions already reported through onFoundInfoRegion so ranging reports each
     * once per stay.
     */
    private RecoPreferences sentRegionCache;

    public RegionMonitor(Context context, RegionListener listener) {
        this.context = context;
        this.listener = listener;

        isBound = false;
        regions = new HashSet();

        // The manager must exist before bind(), and the venue region before any SDK callback
        // compares against it.
        initBeaconManager();
        initVenueRegion();

        regionStore = RegionListManager.getInstance(context);
        sentRegionCache = RecoPreferences.getInstance(context);
    }

    /**
     * Copies to a list to take element 0; callers check the collection is non-empty first, and
     * which beacon comes first follows the collection's iteration order.
     */
    private RECOBeacon firstBeacon(Collection beacons) {
        ArrayList temp = new ArrayList(beacons);
        return (RECOBeacon) temp.get(0);
    }

    private void initBeaconManager() {
        // Writes the shared static flag, so every later reader of RECOConstants.SCAN_RECO_ONLY
        // sees the mode chosen here.
        if (RINative.getInstance().isTestMode()) {
            RECOConstants.SCAN_RECO_ONLY = false;
        } else {
            RECOConstants.SCAN_RECO_ONLY = true;
        }

        this.beaconManager = RECOBeaconManager.getInstance(context, RECOConstants.SCAN_RECO_ONLY, true);

        // Both listeners point here, so all monitoring and ranging callbacks arrive on this
        // object.
        this.beaconManager.setMonitoringListener(this);
        this.beaconManager.setRangingListener(this);

        this.beaconManager.setScanPeriod(RECOConstants.SCAN_TIME);
        this.beaconManager.setSleepPeriod(RECOConstants.SLEEP_TIME);

        // If the device is a discontinuous-scan model, setDiscontinuousScan
        if (isDiscontinuousModel()) {
            Logger.dw(tag, "Need discontinuous scanning!");
            this.beaconManager.setDiscontinuousScan(true);
        }
    }

    private void startMonitoring(RECOBeaconRegion region) {
        try {
            this.beaconManager.startMonitoringForRegion(region);
            Logger.di(tag, "startMonitoring() region: " + region.getUniqueIdentifier());
        } catch (RemoteException | NullPointerException e) {
            e.printStackTrace();
        }
    }

    private void stopMonitoring(RECOBeaconRegion region) {
        try {
            this.beaconManager.stopMonitoringForRegion(region);
            Logger.di(tag, "stopMonitoring() region: " + region.getProximityUuid());
        } catch (RemoteException | NullPointerException e) {
            e.printStackTrace();
        }
    }

    private boolean isDiscontinuousModel() {
        // Each entry is a regex that must match the whole Build.MODEL, since matches() rather than
        // find() is used.
        for (String discontinueModel : (HashSet<String>) RECOConstants.DISCONT_MODELS) {
            Pattern pattern = Pattern.compile(discontinueModel);
            Matcher matcher = pattern.matcher(Build.MODEL);

            if (matcher.matches()) {
                return true;
            }
        }

        return false;
    }

    private void initVenueRegion() {
        if (RINative.getInstance().isTestMode()) {
            // Test mode monitors the test UUID instead of the venue UUID; both use the shared
            // expiration set below.
            this.venueRegion = new RECOBeaconRegion(RECOConstants.TEST_UUID, RECOConstants.TEST_ID);
        } else {
            this.venueRegion = new RECOBeaconRegion(RECOConstants.VENUE_UUID, RECOConstants.VENUE_ID);
        }
        this.venueRegion.setRegionExpirationTimeMillis(RECOConstants.REGION_EXPIRATION);
    }

    private void startRanging(RECOBeaconRegion region) {
        Logger.di(tag, "startRangingWithRegion(): " + region.getUniqueIdentifier());

        try {
            beaconManager.startRangingBeaconsInRegion(region);
        } catch (RemoteException | NullPointerException e) {
            e.printStackTrace();
        }
    }

    private void startMonitoringRegions() {
        Logger.di(tag,"startMonitoringRegions()");

        // The monitoring and ranging helpers loop over the same set, so they act on whatever
        // updateRegions or onServiceConnect last left there.
        for (Object region : this.regions) {
            startMonitoring((RECOBeaconRegion) region);
        }
    }

    private void stopRanging(RECOBeaconRegion region) {
        Logger.di(tag, "stopRangingWithRegion()");

        try {
            beaconManager.stopRangingBeaconsInRegion(region);
        } catch (RemoteException | NullPointerException e) {
            e.printStackTrace();
        }
    }

    private void stopMonitoringRegions() {
        Logger.di(tag, "stopMonitoringRegions()");

        for (Object region : this.regions) {
            stopMonitoring((RECOBeaconRegion) region);
        }
    }

    private void startRangingRegions() {
        for (Object region : this.regions) {
            startRanging((RECOBeaconRegion) region);
        }
    }

    private void stopRangingRegions() {
        for (Object region : this.regions) {
            stopRanging((RECOBeaconRegion) region);
        }
    }

    private void startMonitoringVenue() {
        Logger.di(tag, "startMonitoringVenue()");
        try {
            beaconManager.startMonitoringForRegion(this.venueRegion);
        } catch (RemoteException | NullPointerException e) {
            e.printStackTrace();
        }
    }

    private void stopMonitoringVenue() {
        Logger.di(tag, "stopMonitoringVenue()");
        try {
            beaconManager.stopMonitoringForRegion(this.venueRegion);
        } catch (RemoteException | NullPointerException e) {
            e.printStackTrace();
        }
    }

    public void bind() {
        // isBound turns true only once the service connects, so this check skips the call only
        // after onServiceConnect has run.
        if (isBound == false) {
            Logger.di(tag, "bind()");

            this.beaconManager.bind(this);
        }
    }

    public void unbind() {
        Logger.di(tag, "unbind()");

        // Stops venue monitoring, info monitoring and ranging before unbinding, and clears the
        // sent cache so every info region can be reported again after the next bind.
        stopMonitoringVenue();
        stopMonitoringRegions();
        stopRangingRegions();
        sentRegionCache.clearSentRegionValues();

        if (isBound == true) {
            try {
                Logger.di(tag, "RECOBeaconManager: unbind()");
                this.beaconManager.unbind();
            } catch (RemoteException e) {
                Logger.e(tag, "unbind(): " + e);
            }

            isBound = false;
        }
    }

    public void updateRegions(Collection spots) {
        Logger.di(tag, "updateRegions()");

        // Starts with every current region marked for deletion; spots that match an existing
        // region remove it from that set, and unmatched spots become new regions. E.g. regions
        // {A,B} with spots {B,C}: A is stopped, dropped and removed from the store, C is started,
        // added and saved, and B is untouched.
        HashSet<RECOBeaconRegion> deletingRegions = new HashSet<RECOBeaconRegion>(this.regions);
        HashSet<RECOBeaconRegion> addingRegions = new HashSet<RECOBeaconRegion>();

        for(Object o : spots) {
            BeaconSpot spot = (BeaconSpot) o;

            // Matching is by UUID, major and minor, so a spot that differs only in identifier or
            // expiration keeps the old region.
            RECOBeaconRegion recoBeaconRegion = findSameRecoBeaconRegion(spot);

            if(recoBeaconRegion != null) {
                deletingRegions.remove(recoBeaconRegion);
                continue;
            }

            addingRegions.add(spot.toRECOBeaconRegion());
        }

        for (RECOBeaconRegion region : deletingRegions) {
            stopMonitoring(region);
            regions.remove(region);
            regionStore.removeRegion(region);
        }

        for (RECOBeaconRegion region : addingRegions) {
            startMonitoring(region);
            regions.add(region);
            regionStore.saveRegion(region);
        }

        // Ranging restarts for every region left in the set, new or kept.
        startRangingRegions();
    }

    @Override
    public void didDetermineStateForRegion(RECOBeaconRegionState state, RECOBeaconRegion region) {
        Logger.di(tag, "didDetermineStateForRegion() - " + region.getUniqueIdentifier() + " " + state);

        // Venue and info regions are told apart by unique identifier only.
        if (region.getUniqueIdentifier().equals(venueRegion.getUniqueIdentifier())) {
            if (state == RECOBeaconRegionState.RECOBeaconRegionInside) {
                // Inside the venue, info-region ranging stops so only the venue is ranged until
                // its beacon is found.
                stopRangingRegions();
                startRanging(region);
            }
        } else {
            if (state == RECOBeaconRegionState.RECOBeaconRegionInside) {
                // Ranging this info region leads to onFoundInfoRegion once a beacon is seen,
                // unless it was already sent.
                startRanging(region);

                // Notify the listener of region entering.
                this.listener.didEnterRegion(new BeaconSpot(region));
            } else if (state == RECOBeaconRegionState.RECOBeaconRegionOutside) {
                // Clearing the sent mark on exit lets the region be reported again on the next
                // visit.
                sentRegionCache.removeSentRegionValue(new BeaconSpot(region));
                this.listener.didExitRegion(new BeaconSpot(region));
            }
        }
    }

    /**
     * The SDK's enter and exit callbacks only log; transitions are handled through
     * didDetermineStateForRegion.
     */
    @Override
    public void didEnterRegion(RECOBeaconRegion region, Collection beacons) {
        Logger.di(tag, "didEnterRegion() - " + region.getUniqueIdentifier());
    }

    @Override
    public void didExitRegion(RECOBeaconRegion region) {
        Logger.di(tag, "didExitRegion() - " + region.getUniqueIdentifier());
    }

    @Override
    public void didRangeBeaconsInRegion(Collection beacons, RECOBeaconRegion region) {
        Logger.di(tag, "didRangeBeaconsInRegion(): " + region.getUniqueIdentifier());

        // Report the found region to the listener
        if (region != null) {
            // An empty result returns early, which also keeps firstBeacon from indexing an empty
            // list.
            if (beacons.size() == 0) { return; }

            RECOBeacon rangedBeacon = firstBeacon(beacons);

            if (region.getUniqueIdentifier().equals(venueRegion.getUniqueIdentifier())) {
                // Venue ranging stops after its first hit, so onFoundVenueRegion fires once per
                // inside-state report for the venue.
                stopRanging(region);

                // The spot takes the ranged beacon's UUID, major and minor but the venue region's
                // identifier.
                BeaconSpot beaconSpot = new BeaconSpot(rangedBeacon, region.getUniqueIdentifier());

                this.listener.onFoundVenueRegion(beaconSpot);
            } else {
                // The spot mirrors the region, not the ranged beacon, so what is reported and
                // checked against the cache describes the region as a whole.
                BeaconSpot beaconSpot = new BeaconSpot(region);

                if (!sentRegionCache.isAlreadySentRegion(beaconSpot)) {
                    sentRegionCache.setSentRegionValue(beaconSpot);
                    this.listener.onFoundInfoRegion(beaconSpot);
                } else {
                    Logger.di(tag, "Already sent");
                }
            }
        }
    }

    @Override
    public void didStartMonitoringForRegion(RECOBeaconRegion region) {
        Logger.di(tag, "didStartMonitoringForRegion() - " + region.getUniqueIdentifier());
    }

    /**
     * Finds an existing same RECOBeaconRegion instance.
     * @param spot BeaconSpot instance that will be compared
     * @return RECOBeaconRegion which has same uuid, major, and minor if it exists,
     * otherwise null.
     */
    public RECOBeaconRegion findSameRecoBeaconRegion(BeaconSpot spot) {
        // Linear scan; the region's null major or minor becomes -1 to line up with BeaconSpot's
        // unset marker.
        for (Object o : this.regions) {
            RECOBeaconRegion compareTarget = (RECOBeaconRegion) o;

            String uuid = compareTarget.getProximityUuid();
            int major = compareTarget.getMajor() == null ? -1 : compareTarget.getMajor().intValue();
            int minor = compareTarget.getMinor() == null ? -1 : compareTarget.getMinor().intValue();

            boolean isSameUuid = uuid.equals(spot.getUUID());
            boolean isSameMajor = major == spot.getMajor();
            boolean isSameMinor = minor == spot.getMinor();

            if (isSameUuid && isSameMajor && isSameMinor) {
                return compareTarget;
            }
        }

        return null;
    }

    public int getNumRegions() {
        return this.regions.size();
    }

    @Override
    public void monitoringDidFailForRegion(RECOBeaconRegion region, RECOErrorCode errorCode) {
        Logger.e(tag, "monitoringDidFailForRegion() " + errorCode);
    }

    @Override
    public void onServiceConnect() {
        Logger.di(tag, "onServiceConnect()");

        isBound = true;

        // The set is rebuilt from the store on each connection, so its contents at this point come
        // only from the persisted list.
        if (!this.regions.isEmpty()){
            this.regions.clear();
        }

        this.regions.addAll(this.regionStore.loadPreviousRegions());

        // The venue starts first; info regions then resume monitoring without ranging until their
        // state is reported inside.
        startMonitoringVenue();
        startMonitoringRegions();
    }

    @Override
    public void onServiceFail(RECOErrorCode errorCode) {
        Logger.e(tag, "onServiceFail(): " + errorCode);
    }

    @Override
    public void rangingBeaconsDidFailForRegion(RECOBeaconRegion region, RECOErrorCode errorCode) {
        Logger.e(tag, "rangingBeaconsDidFailForRegion(): " + errorCode);
    }
}
