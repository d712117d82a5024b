/*
 * Every listener callback appends a short string to events, so each test can compare the whole
 * order of callbacks with one list. Beacons and scan-cycle alarms are injected through
 * TestSupport.scan and fireAlarm, standing in for real Bluetooth and the alarm manager. The main
 * looper is idled after bind and after starting work so queued service calls and replies run
 * before assertions. Tests also read the service's own fields, background and rangingRegions,
 * directly.
 */
package com.vellatra.recosdk;

import static com.vellatra.TestSupport.fireAlarm;
import static com.vellatra.TestSupport.scan;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Looper;
import android.os.RemoteException;

import com.vellatra.TestSupport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** RECOBeaconManager's public calls and RECOBeaconService's monitoring and ranging, with this test as every listener. */
@RunWith(RobolectricTestRunner.class)
public class BeaconLayerTest implements RECOServiceConnectListener, RECOMonitoringListener, RECORangingListener {
    static final String UUID = "C9138A39-FAB0-4648-B844-592F56B7ACDD";
    /**
     * Action of the background ranging timeout alarm, used both to find the armed alarms and the
     * receivers registered for it.
     */
    static final String TIMEOUT = "com.vellatra.recosdk.BACKGROUND_RANGING_TIMEOUT";

    final List<String> events = new ArrayList<String>();
    /**
     * Major 1 with no minor: scans with major 1 fall in this region and scans with major 2 do not.
     */
    final RECOBeaconRegion region = new RECOBeaconRegion(UUID, 1, "region");
    Application app;
    RECOBeaconService service;
    RECOBeaconManager manager;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        service = TestSupport.beaconHost();
        manager = RECOBeaconManager.getInstance(app, false, true);
        manager.setMonitoringListener(this);
        manager.setRangingListener(this);
    }

    /**
     * Idling lets the connection callback run, so "connect" is recorded before the next manager
     * call.
     */
    void bind() {
        manager.bind(this);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listenersHearTheErrors() throws Exception {
        bind();
        // A null region to monitoring is reported as RECO_NULL_REGION; stopping ranging with null
        // reports RECO_NULL_REGION to the ranging listener and also throws.
        manager.startMonitoringForRegion(null);
        try {
            manager.stopRangingBeaconsInRegion(null);
            fail();
        } catch (NullPointerException expected) {
        }
        // Without coarse location, starting ranging and requesting state fail with
        // RECO_LOCATION_PERMISSION_NOT_GRANTED, first through the ranging and then the monitoring
        // listener.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        assertFalse(manager.hasPermission());
        manager.startRangingBeaconsInRegion(region);
        manager.requestStateForRegion(region);
        manager.unbind();

        // With the service unbindable, each of the two binds reports RECO_MANAGER_NOT_BIND, and
        // the unbind reports it a third time as well as throwing RemoteException.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, RECOBeaconService.class));
        manager.bind(this);
        manager.bind(this);
        try {
            manager.unbind();
            fail();
        } catch (RemoteException expected) {
        }
        assertEquals(Arrays.asList("connect", "monitor RECO_NULL_REGION", "range RECO_NULL_REGION", "range RECO_LOCATION_PERMISSION_NOT_GRANTED",
                "monitor RECO_LOCATION_PERMISSION_NOT_GRANTED", "fail RECO_MANAGER_NOT_BIND", "fail RECO_MANAGER_NOT_BIND", "fail RECO_MANAGER_NOT_BIND"), events);
    }

    @Test
    public void serviceStaysBoundUntilTheLastUnbind() throws Exception {
        assertTrue(manager.isMonitoringAvailable() && manager.isRangingAvailable());
        bind();
        bind();
        manager.startMonitoringForRegion(region);
        // Turning on discontinuous scan while monitoring sets the service's background flag once
        // the looper has run.
        manager.setDiscontinuousScan(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(service.background);

        // Bound twice, so this first unbind leaves the binding and the monitored region in place.
        manager.unbind();
        assertTrue(manager.isBound());
        assertEquals(1, manager.getMonitoredRegions().size());
        // The wrapper's unbindService throws, yet the next unbind still goes to the application:
        // the manager ends unbound with no monitored regions and the application records one
        // unbound connection.
        RECOBeaconManager.getInstance(new ContextWrapper(app) {
            @Override
            public void unbindService(ServiceConnection connection) {
                throw new IllegalArgumentException("Service not registered");
            }
        });
        manager.unbind();
        assertFalse(manager.isBound());
        assertTrue(manager.getMonitoredRegions().isEmpty());
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
        // With Bluetooth off, monitoring is reported unavailable.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        assertFalse(manager.isMonitoringAvailable());
    }

    @Test
    public void regionIsEnteredThenExitsAfterItsExpirationTime() throws Exception {
        bind();
        // A 50 ms expiration, so after the sleep below the region counts as left.
        region.setRegionExpirationTimeMillis(50L);
        manager.startMonitoringForRegion(region);
        // Asked before any scan, the other region's state comes back Unknown.
        manager.requestStateForRegion(new RECOBeaconRegion(UUID, "other"));
        // One beacon with major 1 is seen, so the scan cycle ends with the region reported Inside.
        scan(UUID, 1, 7);
        fireAlarm("com.vellatra.recosdk.STOP_SCANNING");
        fireAlarm("com.vellatra.recosdk.START_SCANNING");
        fireAlarm("com.vellatra.recosdk.STOP_SCANNING");
        assertEquals(Arrays.asList("connect", "state RECOBeaconRegionUnknown other", "start region", "state RECOBeaconRegionInside region"), events);

        // Waiting past 50 ms lets the next scan cycle, with no new scan, report Outside and then
        // the exit; the later request also answers Outside.
        Thread.sleep(60);
        fireAlarm("com.vellatra.recosdk.START_SCANNING");
        fireAlarm("com.vellatra.recosdk.STOP_SCANNING");
        manager.requestStateForRegion(region);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("state RECOBeaconRegionOutside region", "exit region", "state RECOBeaconRegionOutside region"),
                events.subList(4, events.size()));
    }

    @Test
    public void rangingDropsABeaconAfterItIsMissed() throws Exception {
        bind();
        manager.startRangingBeaconsInRegion(region);
        shadowOf(Looper.getMainLooper()).idle();
        // Only the major 1 beacon belongs to the region; with no scans in between, six ranging
        // calls report it and the seventh reports none.
        scan(UUID, 1, 7);
        scan(UUID, 2, 7);
        for (int i = 0; i < 7; i++) {
            fireAlarm("com.vellatra.recosdk.CALL_RANGING_LISTENER");
        }
        assertEquals(Arrays.asList("connect", "ranged 1", "ranged 1", "ranged 1", "ranged 1", "ranged 1", "ranged 1", "ranged 0"), events);
    }

    @Test
    public void discontinuousScanKeepsTheScanWindowsWhileRanging() throws Exception {
        // Set before binding; STOP_SCANNING must remove the LE scan callback even though a region
        // is ranged, and START_SCANNING must add exactly one back.
        manager.setDiscontinuousScan(true);
        bind();
        manager.startMonitoringForRegion(new RECOBeaconRegion(UUID, "venue"));
        manager.startRangingBeaconsInRegion(region);
        shadowOf(Looper.getMainLooper()).idle();
        scan(UUID, 1, 7);
        fireAlarm("com.vellatra.recosdk.STOP_SCANNING");
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
        fireAlarm("com.vellatra.recosdk.START_SCANNING");
        assertEquals(1, shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().size());
        // This ranging call between scan windows still reports the beacon scanned earlier.
        fireAlarm("com.vellatra.recosdk.CALL_RANGING_LISTENER");
        fireAlarm("com.vellatra.recosdk.STOP_SCANNING");
        assertEquals(Arrays.asList("connect", "start venue", "state RECOBeaconRegionInside venue", "ranged 1"), events);
    }

    @Test
    public void backgroundRangingTimeoutBelongsToTheRangingThatArmedIt() throws Exception {
        bind();
        manager.startMonitoringForRegion(new RECOBeaconRegion(UUID, "venue"));
        // Two starts for one region, a stop and another start must leave exactly one timeout alarm
        // and one receiver for it.
        manager.startRangingBeaconsInRegion(region);
        manager.startRangingBeaconsInRegion(region);
        manager.stopRangingBeaconsInRegion(region);
        manager.startRangingBeaconsInRegion(region);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, TestSupport.findAlarms(TIMEOUT).size());
        assertEquals(1, shadowOf(app).getReceiversForIntent(new Intent(TIMEOUT)).size());

        // Firing the timeout ends all ranging in the service.
        fireAlarm(TIMEOUT);
        assertTrue(service.rangingRegions.isEmpty());
        manager.startRangingBeaconsInRegion(region);
        shadowOf(Looper.getMainLooper()).idle();
        // Destroying the service unregisters the timeout receiver armed by the last start.
        service.onDestroy();
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent(TIMEOUT)).isEmpty());
    }

    @Override
    public void onServiceConnect() {
        events.add("connect");
    }

    @Override
    public void onServiceFail(RECOErrorCode errorCode) {
        events.add("fail " + errorCode);
    }

    @Override
    public void didStartMonitoringForRegion(RECOBeaconRegion region) {
        events.add("start " + region.getUniqueIdentifier());
    }

    @Override
    public void didEnterRegion(RECOBeaconRegion region, Collection<RECOBeacon> collection) {
        events.add("enter " + region.getUniqueIdentifier());
    }

    @Override
    public void didExitRegion(RECOBeaconRegion region) {
        events.add("exit " + region.getUniqueIdentifier());
    }

    @Override
    public void didDetermineStateForRegion(RECOBeaconRegionState state, RECOBeaconRegion region) {
        // The state prints as its enum name, giving strings such as "state RECOBeaconRegionInside
        // region".
        events.add("state " + state + " " + region.getUniqueIdentifier());
    }

    @Override
    public void monitoringDidFailForRegion(RECOBeaconRegion region, RECOErrorCode reason) {
        // Only the reason is kept, so the expected lists can't tell which region failed.
        events.add("monitor " + reason);
    }

    @Override
    public void didRangeBeaconsInRegion(Collection<RECOBeacon> beacons, RECOBeaconRegion region) {
        events.add("ranged " + beacons.size());
    }

    @Override
    public void rangingBeaconsDidFailForRegion(RECOBeaconRegion region, RECOErrorCode reason) {
        events.add("range " + reason);
    }
}
