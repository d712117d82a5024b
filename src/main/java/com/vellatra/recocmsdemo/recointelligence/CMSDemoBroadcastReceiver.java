/*
 * Starts CMSDemoRecoIntelligenceService on every broadcast this receiver gets, whatever its action
 * or extras.
 */
package com.vellatra.recocmsdemo.recointelligence;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CMSDemoBroadcastReceiver extends BroadcastReceiver {
	@Override
    public void onReceive(Context context, Intent intent) {
        Intent i = new Intent(context, CMSDemoRecoIntelligenceService.class);
        context.startService(i);
    }
}
