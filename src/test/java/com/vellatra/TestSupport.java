package com.vellatra;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.vellatra.client.HttpRequestManager;
import com.vellatra.recointelligence.RECOIntelligence;
import com.vellatra.recointelligence.util.RecoPreferences;
import com.vellatra.recointelligence.util.RegionListManager;
import com.vellatra.recosdk.RECOBeaconManager;
import com.vellatra.volley.RequestManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Shared steps of the tests. */
public final class TestSupport {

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

    /** Runs the main looper, where Volley delivers, until the condition holds. */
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
