package com.vellatra;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.vellatra.client.HttpRequestManager;
import com.vellatra.recointelligence.RECOIntelligence;
import com.vellatra.recointelligence.util.RecoPreferences;
import com.vellatra.recointelligence.util.RegionListManager;
import com.vellatra.recosdk.RECOBeaconManager;
import com.vellatra.recosdk.RECOBeaconService;
import com.vellatra.volley.RequestManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** Shared steps of the tests, the host's part among them. */
public final class TestSupport {
    /** The demo account's app key in the server replacement's data. */
    public static final String APP_KEY = "3f2a9c1e7b6d4a5f8e0c2b1d9a7f6e5c";

    private TestSupport() {
    }

    /** Drops the app's process-wide singletons, which would otherwise keep an earlier test's context. */
    public static void resetSingletons() throws Exception {
        Class<?>[] types = {RECOIntelligence.class, RecoPreferences.class, RegionListManager.class,
                RequestManager.class, HttpRequestManager.class, RECOBeaconManager.class};
        for (Class<?> type : types) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    /** A device with BLE, Bluetooth on and location granted, whose bindService reaches RECOBeaconService. */
    public static RECOBeaconService beaconHost() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        RECOBeaconService service = Robolectric.buildService(RECOBeaconService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RECOBeaconService.class), service.onBind(null));
        return service;
    }

    /** An advertising record: flags, then an iBeacon manufacturer structure, then the extra structures. */
    public static byte[] iBeacon(String uuid, int major, int minor, byte[]... extra) {
        byte[] base = new byte[30];
        byte[] head = {2, 0x01, 0x06, 26, (byte) 0xff, 0x4c, 0x00, 0x02, 0x15};
        System.arraycopy(head, 0, base, 0, head.length);
        String hex = uuid.replace("-", "");
        for (int i = 0; i < 16; i++) {
            base[9 + i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        base[25] = (byte) (major >> 8);
        base[26] = (byte) major;
        base[27] = (byte) (minor >> 8);
        base[28] = (byte) minor;
        base[29] = -59;
        for (byte[] structure : extra) {
            byte[] longer = new byte[base.length + structure.length];
            System.arraycopy(base, 0, longer, 0, base.length);
            System.arraycopy(structure, 0, longer, base.length, structure.length);
            base = longer;
        }
        return base;
    }

    /** The radio hears an iBeacon: its record goes to the registered scan callback. */
    public static void scan(String uuid, int major, int minor) {
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).getSingleLeScanCallback().onLeScan(null, -60, iBeacon(uuid, major, minor));
    }

    /** Fires the scheduled alarm whose intent has this action or this target class, then runs the main looper. */
    public static void fireAlarm(String target) {
        ShadowAlarmManager alarms = shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class));
        List<ShadowAlarmManager.ScheduledAlarm> found = findAlarms(target);
        if (found.isEmpty()) {
            fail("no alarm for " + target);
        }
        alarms.fireAlarm(found.get(0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The scheduled alarms whose intent has this action or this target class. */
    public static List<ShadowAlarmManager.ScheduledAlarm> findAlarms(String target) {
        ShadowAlarmManager alarms = shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class));
        List<ShadowAlarmManager.ScheduledAlarm> found = new ArrayList<ShadowAlarmManager.ScheduledAlarm>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (target.equals(intent.getAction()) || (intent.getComponent() != null && target.equals(intent.getComponent().getClassName()))) {
                found.add(alarm);
            }
        }
        return found;
    }

    /** Class names of the activities the activity started, the permission request left out. */
    public static List<String> startedActivities(Activity activity) {
        List<String> names = new ArrayList<String>();
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (intent.getComponent() != null) {
                names.add(intent.getComponent().getClassName());
            }
        }
        return names;
    }

    /** Runs the main looper, where Volley and the services deliver, until the condition holds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20000L;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
