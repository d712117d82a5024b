package com.vellatra.recocmsdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.vellatra.TestSupport;
import com.vellatra.recocmsdemo.prefs.PreferenceStore;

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
    }

    static String latestDialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void startOpensLoginScreen() throws Exception {
        Activity activity = Start.launch();
        assertTrue(activity instanceof LoginActivity);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.loginClearButton).getVisibility());
    }

    @Test
    public void emptyFieldShowsFieldsDialog() {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) activity.findViewById(R.id.loginEmailEditText)).setText("demo@example.com");
        activity.onLoginButtonClicked(null);
        assertEquals(activity.getString(R.string.dialog_message_fields), latestDialogMessage());
    }

    @Test
    public void clearButtonFollowsEmailField() {
        new PreferenceStore(RuntimeEnvironment.getApplication(), "CMSDemoPref").save("cms_email", "old@example.com");
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        View clear = activity.findViewById(R.id.loginClearButton);
        EditText email = (EditText) activity.findViewById(R.id.loginEmailEditText);
        assertEquals(View.VISIBLE, clear.getVisibility());

        clear.performClick();
        assertEquals("", email.getText().toString());
        assertEquals(View.INVISIBLE, clear.getVisibility());

        email.setText("demo@example.com");
        assertEquals(View.VISIBLE, clear.getVisibility());
    }
}
