/*
 * Checks MainActivity and NotificationActivity, with account values written to the same preference
 * file the login screen uses. Without those values, MainActivity shows a dialog whose neutral
 * button returns to login. With them, it shows the account, and the start button starts the app's
 * beacon service, after which RecoPreferences holds the stored key. The notification test binds
 * the beacon service through TestSupport.beaconHost and counts info-check logs on the ApiServer
 * replacement.
 */
package com.vellatra.recocmsdemo;

import static com.vellatra.TestSupport.APP_KEY;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import apiserver.ApiServer;

import com.vellatra.TestSupport;
import com.vellatra.recocmsdemo.recointelligence.CMSDemoRecoIntelligenceService;
import com.vellatra.recointelligence.network.RILogType;
import com.vellatra.recointelligence.util.RecoPreferences;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        ApiServer.start();
    }

    static void storeAccount() {
        LoginActivityTest.prefs().save("cms_email", "demo@example.com");
        LoginActivityTest.prefs().save("app_key", APP_KEY);
    }

    @Test
    public void withoutStoredInfoGoesBackToLogin() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertEquals(activity.getString(R.string.dialog_message_no_info), LoginActivityTest.latestDialogMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // The button's action runs through the main looper, so the looper is idled before the
        // started activities are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(LoginActivity.class.getName()), TestSupport.startedActivities(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void startButtonStartsTheServiceWithTheStoredKey() {
        storeAccount();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertEquals("CMS 계정:\ndemo@example.com", ((TextView) activity.findViewById(R.id.emailText)).getText().toString());
        // Each label is followed by a line break and then the stored value.
        assertEquals("데모용 앱키:\n" + APP_KEY, ((TextView) activity.findViewById(R.id.appkeyText)).getText().toString());

        activity.onStartButtonClicked(null);
        // The test checks only the start intent's target class, not a running service.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(CMSDemoRecoIntelligenceService.class.getName(), started.getComponent().getClassName());
        assertEquals(APP_KEY, RecoPreferences.getInstance(activity).getAppkey());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void notificationScreenShowsTheInfoAndChecksItOnce() throws Exception {
        storeAccount();
        TestSupport.beaconHost();
        // The count is taken before the screen opens, so only checks sent by this screen are
        // compared.
        int checks = ApiServer.logs(RILogType.RI_CHECK_INFO).size();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NotificationActivity.class).putExtra("RECOIntelligenceInfo",
                "{\"info_id\":101,\"region_id\":11,\"info\":{\"title\":\"입구 안내\",\"desc\":\"환영합니다\",\"n\":5,\"floor\":\"1층\"}}");
        ActivityController<NotificationActivity> controller = Robolectric.buildActivity(NotificationActivity.class, intent).setup();
        NotificationActivity activity = controller.get();
        // The text is built from the extra's info object, where n 5 becomes "Delay time: 5 sec";
        // the ids are not shown.
        String shown = "Title: 입구 안내\nDescription: 환영합니다\nDelay time: 5 sec\nfloor: 1층";
        assertEquals(shown, ((TextView) activity.findViewById(R.id.infoTextView)).getText().toString());
        // Pausing and resuming must neither change the text nor send a second check.
        controller.pause().resume();
        assertEquals(shown, ((TextView) activity.findViewById(R.id.infoTextView)).getText().toString());
        TestSupport.waitFor(() -> ApiServer.logs(RILogType.RI_CHECK_INFO).size() > checks);
        // The sleep gives a late duplicate time to arrive before the list is compared; the logged
        // check holds only info_id and region_id.
        Thread.sleep(300);
        assertEquals(Arrays.asList("{\"info_id\":101,\"region_id\":11}"), ApiServer.logs(RILogType.RI_CHECK_INFO).subList(checks, ApiServer.logs(RILogType.RI_CHECK_INFO).size()));

        activity.onBackToMainButtonClicked(null);
        assertEquals(Arrays.asList(MainActivity.class.getName()), TestSupport.startedActivities(activity));
    }
}
