/*
 * Shows the details carried in a notification's RECOIntelligenceInfo extra and hands that intent
 * to RECOIntelligence for checking on every resume. The instance is obtained in onCreate with the
 * saved app key and is paused and resumed along with the activity. The info object's title, desc
 * and n fields are printed first, and any other fields follow as key: value lines.
 */
package com.vellatra.recocmsdemo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.vellatra.recocmsdemo.prefs.PreferenceStore;
import com.vellatra.recocmsdemo.recointelligence.CMSDemoRecoIntelligenceService;
import com.vellatra.recointelligence.RECOIntelligence;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

public class NotificationActivity extends Activity{

    private RECOIntelligence recoIntelligence;
    private PreferenceStore prefs = null;


    public void onBackToMainButtonClicked(View v) {
        Intent intent = new Intent(this, MainActivity.class);
        // If a MainActivity is already in the task, the activities above it are cleared rather
        // than another MainActivity being stacked on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);

        prefs = new PreferenceStore(getApplicationContext(), "CMSDemoPref");

        // Call getInstance method.
        recoIntelligence = RECOIntelligence.getInstance(getApplicationContext(), CMSDemoRecoIntelligenceService.class,
                prefs.load("app_key", ""));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so the onResume that follows reads the new notification's
        // extra instead of the old one.
        setIntent(intent);
    }

    @Override
    protected void onPause() {
        recoIntelligence.pause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The three expected keys, used both for the fixed lines and to skip those keys when
        // listing the remaining fields.
        final ArrayList<String> keyList = new ArrayList<String>(3);
        keyList.add("title");
        keyList.add("desc");
        keyList.add("n");

        // Get extra data from intent.
        String infoData = getIntent().getStringExtra("RECOIntelligenceInfo");

        String infoStr = "";

        try {
            // Get extra data using JSON string.
            JSONObject jsonObj = new JSONObject(infoData);
            JSONObject infoObj = jsonObj.getJSONObject("info");
            infoStr += "Title: " + infoObj.getString(keyList.get(0));
            infoStr += "\nDescription: " + infoObj.getString(keyList.get(1));
            // For example, info {"title":"Sale","desc":"Now","n":5,"shop":"A"} gives Title: Sale,
            // Description: Now, Delay time: 5 sec and a shop: A line.
            infoStr += "\nDelay time: " + infoObj.getInt(keyList.get(2)) + " sec";

            Iterator<String> keys = infoObj.keys();
            while( keys.hasNext() ) {
                String key = keys.next();
                if (!keyList.contains(key)) {
                    infoStr += "\n" + key + ": " + infoObj.getString(key);
                }
            }

        } catch (Exception e) {

        }

        TextView infoTextView = (TextView) findViewById(R.id.infoTextView);
        // Once checkInfo has removed the extra, a later resume keeps the text already shown.
        if (infoData != null) {
            infoTextView.setText(infoStr);
        }

        recoIntelligence.resume();
        // Pass the intent so its RECOIntelligence info is checked.
        recoIntelligence.checkInfo(getIntent());
    }
}
