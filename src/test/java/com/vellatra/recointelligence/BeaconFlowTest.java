/*
 * Runs the whole app stack under Robolectric. TestSupport.beaconHost binds RECOBeaconService, scan
 * hands iBeacon records to the registered scan callback, and fireAlarm triggers the SDK's
 * scheduled alarms in place of passing time. Each test reads, per log type, only the logs the
 * ApiServer replacement received since its own setUp. The shared path is startService, then
 * findVenue, which turns the venue beacon into two ranged info regions, then rangeInfo or scans of
 * both info beacons.
 */
package com.vellatra.recointelligence;

import static com.vellatra.TestSupport.APP_KEY;
import static com.vellatra.TestSupport.fireAlarm;
import static com.vellatra.TestSupport.scan;
import static com.vellatra.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import apiserver.ApiServer;

import com.vellatra.TestSupport;
import com.vellatra.recocmsdemo.MainActivity;
import com.vellatra.recocmsdemo.NotificationActivity;
import com.vellatra.recocmsdemo.R;
import com.vellatra.recocmsdemo.recointelligence.CMSDemoRecoIntelligenceService;
import com.vellatra.recointelligence.b.BeaconSpot;
import com.vellatra.recointelligence.network.request.RequestFactory;
import com.vellatra.recointelligence.util.PrefStore;
import com.vellatra.recointelligence.util.RecoPreferences;
import com.vellatra.recointelligence.util.RegionListManager;
import com.vellatra.recosdk.RECOBeaconManager;
import com.vellatra.recosdk.RECOBeaconRegion;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** Start to notification: the app's service, the beacon layer and the log service as the app joins them. */
@RunWith(RobolectricTestRunner.class)
public class BeaconFlowTest {
    static final String VENUE = "C9138A39-FAB0-4648-B844-592F56B7ACDD";
    static final String INFO = "8F2B5C3A1D4E4F6A9B7C0D1E2F3A4B5C";
    /**
     * These are the expected log bodies of the two info spots. SPOT_2's minor 40000 lies above the
     * short range and still appears as 40000.
     */
    static final String SPOT_1 = "{\"uuid\":\"" + INFO + "\",\"major\":100,\"minor\":1}";
    static final String SPOT_2 = "{\"uuid\":\"" + INFO + "\",\"major\":100,\"minor\":40000}";
    /**
     * These are the intent actions fireAlarm matches to find the SDK's ranging alarm and its
     * background ranging timeout alarm.
     */
    static final String RANGING = "com.vellatra.recosdk.CALL_RANGING_LISTENER";
    static final String TIMEOUT = "com.vellatra.recosdk.BACKGROUND_RANGING_TIMEOUT";

    Application app;
    /**
     * Holds the per-type log counts taken in setUp, for log types 0 to 7.
     */
    final int[] logsBefore = new int[8];

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        ApiServer.start();
        app = RuntimeEnvironment.getApplication();
        for (int type = 0; type < 8; type++) {
            logsBefore[type] = ApiServer.logs(type).size();
        }
    }

    /** The logs of this type the server received in this test. */
    List<String> logs(int type) {
        List<String> all = ApiServer.logs(type);
        // The list is copied because subList is a view, and later arrivals on the server would
        // otherwise change a list that was already taken.
        return new ArrayList<String>(all.subList(logsBefore[type], all.size()));
    }

    /** Start as the app does it: the key stored by RECOIntelligence, then the started service. */
    void startService() {
        TestSupport.beaconHost();
        // The app key is stored before the service starts, so its start command finds one.
        RECOIntelligence.getInstance(app, CMSDemoRecoIntelligenceService.class, APP_KEY);
        Robolectric.buildService(CMSDemoRecoIntelligenceService.class).create().startCommand(0, 1);
        // Runs the work the start posted to the main looper before any scan arrives.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The venue beacon is heard in a scan window, then ranged; its info regions arrive. */
    void findVenue() throws Exception {
        // Major 40000 is 0x9C40, written as the bytes 0x9C and 0x40, so the log can show 40000
        // only if major is read as unsigned.
        scan(VENUE, 40000, 1);
        fireAlarm("com.vellatra.recosdk.STOP_SCANNING");
        scan(VENUE, 40000, 1);
        fireAlarm(RANGING);
        // The info regions come from a server answer, so the test waits on the main looper until
        // both are ranged.
        waitFor(() -> RECOBeaconManager.getInstance(app).getRangedRegions().size() == 2);
    }

    /** The beacon of the first info region is ranged. */
    void rangeInfo() {
        scan(INFO, 100, 1);
        fireAlarm(RANGING);
    }

    Set<String> identifiers(Iterable<?> regions) {
        Set<String> names = new HashSet<String>();
        for (Object region : regions) {
            // Any element that is not a RECOBeaconRegion throws ClassCastException.
            names.add(((RECOBeaconRegion) region).getUniqueIdentifier());
        }
        return names;
    }

    @Test
    public void venueBeaconBringsItsInfoRegions() throws Exception {
        startService();
        findVenue();
        // There is one type-4 log carrying the venue beacon, with the UUID's hyphens removed and
        // its case kept.
        assertEquals("[{\"uuid\":\"C9138A39FAB04648B844592F56B7ACDD\",\"major\":40000,\"minor\":1}]", logs(4).toString());
        Set<String> infoRegions = new HashSet<String>();
        infoRegions.add(INFO + "|100|1");
        infoRegions.add(INFO + "|100|40000");
        assertEquals(infoRegions, identifiers(RECOBeaconManager.getInstance(app).getRangedRegions()));
        // containsAll is used because only the two info regions are required among the monitored
        // ones.
        assertTrue(identifiers(RECOBeaconManager.getInstance(app).getMonitoredRegions()).containsAll(infoRegions));
        // The same regions are kept in RegionListManager's store for later loadPreviousRegions
        // calls.
        assertEquals(infoRegions, identifiers(RegionListManager.getInstance(app).loadPreviousRegions()));
    }

    @Test
    public void infoRegionsRangedTogetherLeadToTheirOwnNotifications() throws Exception {
        startService();
        findVenue();
        // Both info beacons are heard before a single ranging alarm, so one ranging result holds
        // both.
        scan(INFO, 100, 1);
        scan(INFO, 100, 40000);
        fireAlarm(RANGING);
        // Each spot's answer schedules one alarm aimed at RECOIntelligenceReceiver.
        waitFor(() -> TestSupport.findAlarms(RECOIntelligenceReceiver.class.getName()).size() == 2);
        assertEquals(new HashSet<String>(Arrays.asList(SPOT_1, SPOT_2)), new HashSet<String>(logs(5)));
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        for (ShadowAlarmManager.ScheduledAlarm alarm : TestSupport.findAlarms(RECOIntelligenceReceiver.class.getName())) {
            JSONObject info = new JSONObject(shadowOf(alarm.operation).getSavedIntent().getStringExtra("reco_info"));
            long delay = alarm.getTriggerAtMs() - System.currentTimeMillis();
            long n = info.getJSONObject("info").getLong("n") * 1000L;
            // The trigger time must lie within one second below the info's delay. For n 5 that is
            // 5000 ms, so the remaining delay must be 4001 to 5000 ms.
            assertTrue(delay > n - 1000 && delay <= n);
            alarms.fireAlarm(alarm);
        }
        // The main looper is drained once after both alarms fire, so what the receivers posted
        // there runs.
        shadowOf(Looper.getMainLooper()).idle();

        Map<String, Integer> infoIds = new HashMap<String, Integer>();
        for (Notification notification : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
            Intent open = shadowOf(notification.contentIntent).getSavedIntent();
            assertEquals(NotificationActivity.class.getName(), open.getComponent().getClassName());
            // Title and text form the key and the extra's info_id is the value, so each
            // notification is matched to its own info.
            infoIds.put(shadowOf(notification).getContentTitle() + "|" + shadowOf(notification).getContentText(),
                    new JSONObject(open.getStringExtra("RECOIntelligenceInfo")).getInt("info_id"));
        }
        Map<String, Integer> expected = new HashMap<String, Integer>();
        expected.put("입구 안내|전시장에 오신 것을 환영합니다.", 101);
        expected.put("카페 쿠폰|오늘 음료 10% 할인", 102);
        assertEquals(expected, infoIds);
    }

    @Test
    public void secondSightingWithinTheHourSendsNoRequest() throws Exception {
        startService();
        findVenue();
        rangeInfo();
        // The first ranging sends one type-5 request, and the second ranging must send none.
        waitFor(() -> logs(5).size() == 1);
        rangeInfo();
        // The sleep and idle give any second request time to reach the server before the count.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, logs(5).size());
    }

    @Test
    public void enteringAndLeavingInfoRegionSendEnterAndExit() throws Exception {
        startService();
        findVenue();
        rangeInfo();
        waitFor(() -> logs(5).size() == 1);
        BeaconSpot spot = new BeaconSpot(INFO, (short) 100, (short) 1, "spot");
        // The spot is marked as sent after the first request.
        assertTrue(RecoPreferences.getInstance(app).isAlreadySentRegion(spot));

        // Ranging times out: the scan window closes with the first info beacon heard and the second not.
        fireAlarm(TIMEOUT);
        // The heard spot's log arrives as type 2 and the unheard one's as type 3.
        waitFor(() -> logs(2).size() == 1 && logs(3).size() == 1);
        assertEquals(SPOT_1, logs(2).get(0));
        assertEquals(SPOT_2, logs(3).get(0));

        // The first region is not heard again within its expiration time.
        for (Object region : RECOBeaconManager.getInstance(app).getMonitoredRegions()) {
            ((RECOBeaconRegion) region).setRegionExpirationTimeMillis(1L);
        }
        // An expiration of 1 ms on every monitored region, followed by a 5 ms sleep, makes each
        // last sighting older than its limit at the next timeout.
        Thread.sleep(5);
        fireAlarm(TIMEOUT);
        // SPOT_1 is now also logged as type 3, and its sent mark is cleared.
        waitFor(() -> logs(3).contains(SPOT_1));
        assertFalse(RecoPreferences.getInstance(app).isAlreadySentRegion(spot));
    }

    @Test
    public void startCommandStopsWithoutBlePermissionOrValidKey() {
        // beaconHost is not called here, so the BLE feature is absent and no location permission
        // is granted.
        RECOIntelligence.getInstance(app, CMSDemoRecoIntelligenceService.class, APP_KEY);
        CMSDemoRecoIntelligenceService service = Robolectric.buildService(CMSDemoRecoIntelligenceService.class).create().startCommand(0, 1).get();
        // The first start stops itself for lack of BLE and the second, with BLE, for lack of
        // location permission. Each posts one notification leading to MainActivity.
        assertTrue(shadowOf(service).isStoppedBySelf());
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        service = Robolectric.buildService(CMSDemoRecoIntelligenceService.class).create().startCommand(0, 1).get();
        assertTrue(shadowOf(service).isStoppedBySelf());
        List<Notification> notifications = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(2, notifications.size());
        Set<String> titles = new HashSet<String>();
        for (Notification notification : notifications) {
            titles.add(shadowOf(notification).getContentTitle().toString());
            assertEquals(MainActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        }
        assertTrue(titles.contains(app.getString(R.string.notification_title_ble_support)));
        assertTrue(titles.contains(app.getString(R.string.notification_title_permission)));

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // With permission granted, a five-character key still stops the service, and no third
        // notification is posted.
        RecoPreferences.getInstance(app).setAppkey("short");
        service = Robolectric.buildService(CMSDemoRecoIntelligenceService.class).create().startCommand(0, 1).get();
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertEquals(2, shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().size());
    }

    @Test
    public void bootCompletedStartsTheService() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        // The boot broadcast reaches the app's receiver, which starts the service.
        assertEquals(CMSDemoRecoIntelligenceService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void advertisingIdIsStoredWithoutHyphensAndConfigured() throws Exception {
        RECOIntelligence.getInstance(app, CMSDemoRecoIntelligenceService.class, APP_KEY);
        RecoPreferences prefs = RecoPreferences.getInstance(app);
        waitFor(() -> prefs.getAdvertisingId().length() > 0);
        // The id is 32 lowercase hex digits, which is a UUID's 36 characters without its four
        // hyphens.
        assertTrue(prefs.getAdvertisingId().matches("[0-9a-f]{32}"));
        // This is the sixth field, at index 5, of the pipe-separated log string once the id has
        // reached the request factory.
        waitFor(() -> RequestFactory.getInstance().generateLogString(0, null).split("\\|")[5].equals(prefs.getAdvertisingId()));
    }

    @Test
    public void storedRegionsOlderThan12HoursAreForgotten() {
        RegionListManager store = RegionListManager.getInstance(app);
        store.saveRegion(new RECOBeaconRegion(INFO, 100, 1, "fresh"));
        // 43300000 ms is 100 s more than 12 hours (43200000 ms), so this entry is just past the
        // limit; it is written directly under its identifier as a timestamp.
        new PrefStore(app, "RegionListPref").set(INFO + "|100|2", System.currentTimeMillis() - 43300000L);
        assertEquals(Collections.singleton(INFO + "|100|1"), identifiers(store.loadPreviousRegions()));
        // Loading also removes the stale entry from the store.
        assertFalse(new PrefStore(app, "RegionListPref").contains(INFO + "|100|2"));
    }
}
