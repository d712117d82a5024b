/*
 * Checks the two HTTP client layers and one SDK log request against the local ApiServer
 * replacement, which is started before each test. Both client tests post a form to the login path
 * and wait on the main looper through TestSupport.waitFor until a callback has appended to
 * answers. They then send to an unknown path and expect the failure callback. Singletons are reset
 * first so that no instance keeps a context from an earlier test.
 */
package com.vellatra;

import static com.vellatra.TestSupport.APP_KEY;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import apiserver.ApiServer;

import com.vellatra.client.ClientException;
import com.vellatra.client.HttpRequestBuilder;
import com.vellatra.client.HttpResponseCallback;
import com.vellatra.recocmsdemo.recointelligence.CMSDemoRecoIntelligenceService;
import com.vellatra.recointelligence.RECOIntelligence;
import com.vellatra.volley.RequestBuilder;
import com.vellatra.volley.ResponseCallback;
import com.vellatra.volley.VolleyException;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
    static final String LOGIN = "https://api.example/v1/get_demo_appkey";

    /**
     * Only the callbacks fill this list. JUnit makes a new test instance for each method, so the
     * list starts empty in every test and its size counts delivered answers.
     */
    final List<String> answers = new ArrayList<String>();
    final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        ApiServer.start();
    }

    @Test
    public void requestBuilderPostsFormAndReportsFailure() throws Exception {
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                answers.add(response);
            }

            @Override
            public void onFailure(VolleyException exception) {
                answers.add("failure");
            }
        };
        RequestBuilder builder = new RequestBuilder(app, callback, LOGIN);
        builder.addParam("email", "demo@example.com");
        builder.addParam("password", "demo1234");
        builder.setTimeout(5000);
        builder.send();
        TestSupport.waitFor(() -> answers.size() == 1);
        // The Volley-based builder hands the server's body unchanged to onSuccess: code 0 with the
        // demo app key.
        assertEquals("{\"code\":0,\"data\":{\"demo_appkey\":\"" + APP_KEY + "\"}}", answers.get(0));

        new RequestBuilder(app, callback, "https://api.example/v1/missing").send();
        TestSupport.waitFor(() -> answers.size() == 2);
        assertEquals("failure", answers.get(1));
    }

    @Test
    public void httpRequestBuilderPostsFormAndReportsFailure() throws Exception {
        HttpResponseCallback callback = new HttpResponseCallback() {
            @Override
            public void onSuccess(String response) {
                answers.add(response);
            }

            @Override
            public void onFailure(ClientException exception) {
                answers.add("failure");
            }
        };
        HttpRequestBuilder builder = new HttpRequestBuilder(app, callback, LOGIN);
        builder.addParam("email", "demo@example.com");
        builder.addParam("password", "wrong");
        builder.send();
        TestSupport.waitFor(() -> answers.size() == 1);
        // A rejected password still arrives through onSuccess with the body {"code":1}. Only the
        // unknown path below goes to onFailure.
        assertEquals("{\"code\":1}", answers.get(0));

        new HttpRequestBuilder(app, callback, "https://api.beacon-service.example/v2/missing").send();
        TestSupport.waitFor(() -> answers.size() == 2);
        assertEquals("failure", answers.get(1));
    }

    @Test
    public void pauseSendsFinishWithDeviceInfo() throws Exception {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // The type-1 log count is taken before pausing, so the assertion reads only the entry this
        // pause adds, whatever earlier tests left on the server.
        int before = ApiServer.logs(1).size();
        RECOIntelligence.getInstance(app, CMSDemoRecoIntelligenceService.class, APP_KEY).pause();
        TestSupport.waitFor(() -> ApiServer.logs(1).size() > before);
        // The expected text is the SDK level, "a:", the model and ":off". With SDK_INT 30 and
        // MODEL "X" it is "30a:X:off".
        assertEquals(Build.VERSION.SDK_INT + "a:" + Build.MODEL + ":off", ApiServer.logs(1).get(before));
    }
}
