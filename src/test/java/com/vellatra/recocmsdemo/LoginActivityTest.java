/*
 * Drives LoginActivity under Robolectric against the ApiServer replacement. Results are read from
 * the "CMSDemoPref" preference file, the latest alert dialog and the activities the screen
 * started. login() fills both fields and presses the button by calling its handler with a null
 * view. Dialogs for empty fields, Bluetooth and network are read straight after the press, while
 * server answers are waited for on the main looper. The stored email and key decide whether the
 * screen stays or hands over to MainActivity.
 */
package com.vellatra.recocmsdemo;

import static com.vellatra.TestSupport.APP_KEY;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;

import apiserver.ApiServer;

import com.vellatra.TestSupport;
import com.vellatra.recocmsdemo.prefs.PreferenceStore;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        ApiServer.start();
    }

    static PreferenceStore prefs() {
        // This is the same file and the same keys, "cms_email" and "app_key", that the tests below
        // read and preset.
        return new PreferenceStore(RuntimeEnvironment.getApplication(), "CMSDemoPref");
    }

    static LoginActivity login(String email, String password) {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) activity.findViewById(R.id.loginEmailEditText)).setText(email);
        ((EditText) activity.findViewById(R.id.loginPwEditText)).setText(password);
        activity.onLoginButtonClicked(null);
        return activity;
    }

    /**
     * This throws NullPointerException if no dialog has been shown yet, so callers wait for the
     * dialog when it follows a server answer.
     */
    static String latestDialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void startOpensLoginScreen() throws Exception {
        Activity activity = Start.launch();
        assertTrue(activity instanceof LoginActivity);
        // No email is stored, so the field starts empty and its clear button is hidden.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.loginClearButton).getVisibility());
    }

    @Test
    public void emptyFieldShowsFieldsDialog() {
        LoginActivity activity = login("demo@example.com", "");
        assertEquals(activity.getString(R.string.dialog_message_fields), latestDialogMessage());
    }

    @Test
    public void goodCredentialsStoreTheAppKeyAndOpenMain() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        LoginActivity activity = login("demo@example.com", "demo1234");
        // The login answer arrives asynchronously, so the test waits until the activity finishes
        // and only then checks what it stored and started.
        TestSupport.waitFor(activity::isFinishing);
        assertEquals("demo@example.com", prefs().load("cms_email", ""));
        assertEquals(APP_KEY, prefs().load("app_key", ""));
        assertEquals(Arrays.asList(MainActivity.class.getName()), TestSupport.startedActivities(activity));
    }

    @Test
    public void wrongPasswordShowsApiDialogAndStoresNothing() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        LoginActivity activity = login("demo@example.com", "wrong");
        // The test waits for any dialog, because the API error dialog follows the server's reply.
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(activity.getString(R.string.dialog_message_api), latestDialogMessage());
        assertEquals("", prefs().load("app_key", ""));
        assertEquals("", prefs().load("cms_email", ""));
    }

    @Test
    public void bluetoothOffOrNoNetworkShowTheirDialogs() {
        LoginActivity activity = login("demo@example.com", "demo1234");
        // Bluetooth has not been enabled in this test, so the first press shows the Bluetooth
        // dialog at once.
        assertEquals(activity.getString(R.string.dialog_message_bluetooth), latestDialogMessage());

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With Bluetooth on, removing the active network makes the next press show the network
        // dialog instead.
        shadowOf(cm).setActiveNetworkInfo(null);
        activity.onLoginButtonClicked(null);
        assertEquals(activity.getString(R.string.dialog_message_network), latestDialogMessage());
    }

    @Test
    public void storedEmailAndKeySkipLogin() {
        prefs().save("cms_email", "demo@example.com");
        prefs().save("app_key", APP_KEY);
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        // With both values stored, the activity finishes during setup and starts only
        // MainActivity.
        assertTrue(activity.isFinishing());
        assertEquals(Arrays.asList(MainActivity.class.getName()), TestSupport.startedActivities(activity));
    }

    @Test
    public void clearButtonFollowsEmailField() {
        // Only the email is stored, so the screen stays and the field is prefilled, which makes
        // the clear button visible.
        prefs().save("cms_email", "old@example.com");
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        View clear = activity.findViewById(R.id.loginClearButton);
        EditText email = (EditText) activity.findViewById(R.id.loginEmailEditText);
        assertEquals(View.VISIBLE, clear.getVisibility());

        // Clearing empties the field and the email text watcher then hides the button; setting
        // text again shows it.
        clear.performClick();
        assertEquals("", email.getText().toString());
        assertEquals(View.INVISIBLE, clear.getVisibility());

        email.setText("demo@example.com");
        assertEquals(View.VISIBLE, clear.getVisibility());
    }
}
