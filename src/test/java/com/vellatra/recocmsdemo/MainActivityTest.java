package com.vellatra.recocmsdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.vellatra.TestSupport;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
    }

    @Test
    public void withoutStoredInfoGoesBackToLogin() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertEquals(activity.getString(R.string.dialog_message_no_info), LoginActivityTest.latestDialogMessage());
        assertEquals(Arrays.asList(LoginActivity.class.getName()), TestSupport.startedActivities(activity));
        assertTrue(activity.isFinishing());
    }
}
