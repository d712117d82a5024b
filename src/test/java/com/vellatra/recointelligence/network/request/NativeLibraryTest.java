/*
 * Tests the request layer's '|'-separated strings handled through RINative. It checks the log
 * string RequestFactory builds once RECOIntelligence is set up with the test app key, and that
 * RINative refuses bad configurations without storing them. It also checks that region responses
 * reach a ResponseListener only with result code 0. The listener keeps each region list it gets in
 * received and ignores the two info callbacks.
 */
package com.vellatra.recointelligence.network.request;

import static com.vellatra.TestSupport.APP_KEY;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.vellatra.TestSupport;
import com.vellatra.recocmsdemo.recointelligence.CMSDemoRecoIntelligenceService;
import com.vellatra.recointelligence.RECOConstants;
import com.vellatra.recointelligence.RECOIntelligence;
import com.vellatra.recointelligence.RECOIntelligenceErrorCode;
import com.vellatra.recointelligence.b.BeaconSpot;
import com.vellatra.recointelligence.jni.RINative;
import com.vellatra.recointelligence.network.ResponseListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NativeLibraryTest {
    static final String VENUE = "C9138A39FAB04648B844592F56B7ACDD";

    /**
     * Each list passed to onReceiveRegion is appended here, so its size counts the responses that
     * got through.
     */
    final List<ArrayList<BeaconSpot>> received = new ArrayList<ArrayList<BeaconSpot>>();
    final ResponseListener listener = new ResponseListener() {
        @Override
        public void onReceiveRegion(ArrayList<BeaconSpot> beacons) {
            received.add(beacons);
        }

        @Override
        public void onReceiveInfo(BeaconSpot beacon, JSONObject jsonObject) {
        }

        @Override
        public void onReceiveInfoFail(BeaconSpot beacon) {
        }
    };

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
    }

    @Test
    public void validAppKeyConfiguresTheLogString() {
        RECOIntelligence.getInstance(RuntimeEnvironment.getApplication(), CMSDemoRecoIntelligenceService.class, APP_KEY);
        String log = RequestFactory.getInstance().generateLogString(4, new BeaconSpot(VENUE, (short) 1, (short) 2, "venue"));

        // Splitting into at most 8 parts keeps any '|' inside the data in fields[7]; fields 4 and
        // 5 are not checked.
        String[] fields = log.split("\\|", 8);
        assertEquals("4", fields[0]);
        // The timestamp field is in seconds since the epoch and must be within 5 seconds of the
        // test clock.
        assertTrue(Math.abs(Long.parseLong(fields[1]) - System.currentTimeMillis() / 1000L) < 5);
        assertEquals(APP_KEY, fields[2]);
        assertEquals(RECOConstants.USER_ID, fields[3]);
        // After RECOIntelligence's setup the seventh field is "6", while a direct setConfiguration
        // with 0 as its last argument puts "0" there.
        assertEquals("6", fields[6]);
        // The data field is the spot as JSON with uuid, major and minor only; the spot's name
        // "venue" is left out.
        assertEquals("{\"uuid\":\"" + VENUE + "\",\"major\":1,\"minor\":2}", fields[7]);
        assertTrue(RINative.getInstance().isTestMode());
    }

    @Test
    public void wrongConfigurationIsRefusedAndNotStored() {
        RINative nativeLib = RINative.getInstance();
        nativeLib.init();
        // A 16-character key and a null key both give INVALID_APPKEY, and a three-character second
        // argument gives WRONG_ARGUMENT.
        assertEquals(RECOIntelligenceErrorCode.INVALID_APPKEY, nativeLib.setConfiguration("0123456789abcdef", "abcdefghijkl", "", "", 0));
        assertEquals(RECOIntelligenceErrorCode.INVALID_APPKEY, nativeLib.setConfiguration(null, "abcdefghijkl", "", "", 0));
        assertEquals(RECOIntelligenceErrorCode.WRONG_ARGUMENT, nativeLib.setConfiguration(APP_KEY, "abc", "", "", 0));
        // With every configuration so far refused, generateLogString gives null, so none of them
        // was stored.
        assertNull(nativeLib.generateLogString(1, 0L, ""));

        assertEquals(RECOIntelligenceErrorCode.SUCCESS, nativeLib.setConfiguration(APP_KEY, "abcdefghijkl", null, "app", 0));
        // The fields run: type, the given timestamp 5 as is, the four configuration strings with
        // null turned into an empty field, the final number, then the data, whose own '|' stays in
        // place.
        assertEquals("1|5|" + APP_KEY + "|abcdefghijkl||app|0|a|b", nativeLib.generateLogString(1, 5L, "a|b"));
        assertNull(nativeLib.generateLogString(1, 5L, null));
    }

    @Test
    public void regionResultReachesTheListenerOnlyWithCodeZero() {
        BeaconSpot venue = new BeaconSpot(VENUE, (short) 1, (short) 2, "venue");
        // The quotes are escaped because the list sits inside a JSON string value; once parsed,
        // result reads like 3|[{"uuid":...}]. The second entry has no minor.
        String regions = "[{\\\"uuid\\\":\\\"AAAA0000BBBB1111CCCC2222DDDD3333\\\",\\\"major\\\":5,\\\"minor\\\":6},"
                + "{\\\"uuid\\\":\\\"AAAA0000BBBB1111CCCC2222DDDD3333\\\",\\\"major\\\":7}]";
        // A nonzero code, a code that is not a number and a missing '|' after 0 are each dropped
        // without calling the listener.
        RequestFactory.getInstance().generateResponseHandler(4, "key", venue, listener).onSuccess("{\"result\":\"3|" + regions + "\"}");
        RequestFactory.getInstance().generateResponseHandler(4, "key", venue, listener).onSuccess("{\"result\":\"x|" + regions + "\"}");
        RequestFactory.getInstance().generateResponseHandler(4, "key", venue, listener).onSuccess("{\"result\":\"0" + regions + "\"}");
        assertTrue(received.isEmpty());

        RequestFactory.getInstance().generateResponseHandler(4, "key", venue, listener).onSuccess("{\"result\":\"0|" + regions + "\"}");
        assertEquals(1, received.size());
        ArrayList<BeaconSpot> spots = received.get(0);
        // An identifier joins uuid, major and minor with '|'; without a minor it ends at the major
        // and getMinor gives -1.
        assertEquals("AAAA0000BBBB1111CCCC2222DDDD3333|5|6", spots.get(0).getIdentifier());
        assertEquals(6, spots.get(0).getMinor());
        assertEquals("AAAA0000BBBB1111CCCC2222DDDD3333|7", spots.get(1).getIdentifier());
        assertEquals(-1, spots.get(1).getMinor());
    }
}
