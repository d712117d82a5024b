/*
 * Demo subclass of RECOIntelligenceService that turns library callbacks into user-facing output.
 * Received beacon info goes to the base sendNotification, which later posts a notification that
 * opens NotificationActivity. BLE-support and permission errors post a local notification that
 * opens MainActivity instead. Other error codes are dropped, and because onServiceError is
 * overridden without calling super, the base class's error log is skipped as well.
 */
package com.vellatra.recocmsdemo.recointelligence;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import com.vellatra.recocmsdemo.MainActivity;
import com.vellatra.recocmsdemo.NotificationActivity;
import com.vellatra.recocmsdemo.R;
import com.vellatra.recointelligence.RECOIntelligenceErrorCode;
import com.vellatra.recointelligence.RECOIntelligenceService;

import java.util.UUID;

import org.json.JSONObject;

public class CMSDemoRecoIntelligenceService extends RECOIntelligenceService {
	/**
	 * Id for the next local notification; static, so it is shared by all instances and advanced
	 * after each post.
	 */
	private static int notificationId = 8999;

    private void showNotification(int titleId, int textId) {
        String title = getString(titleId);
        String text = getString(textId);
        Context context = getApplicationContext();

        Intent mainActivityIntent = new Intent(context, MainActivity.class);
        // A random action makes each PendingIntent distinct, so request code 0 with
        // FLAG_UPDATE_CURRENT does not reuse an earlier notification's intent.
        mainActivityIntent.setAction(UUID.randomUUID().toString());
        mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                mainActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
        builder.setAutoCancel(true).setDefaults(Notification.DEFAULT_ALL).setWhen(System.currentTimeMillis()).setSmallIcon(R.mipmap.ic_launcher).setLargeIcon(icon).
                setContentTitle(title).setContentText(text).setContentIntent(pendingIntent);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notificationId, builder.build());
        // After the first post the ids cycle through 7000–7999: 8999 becomes (8998 % 1000) + 7000
        // = 7998, then 7997, and so on down to 7000, after which (6999 % 1000) + 7000 = 7999. This
        // range stays apart from the 9000–9999 range RECOIntelligenceReceiver uses.
        notificationId = (notificationId-1)%1000 + 7000;
    }

	@Override
	protected void onReceiveInfo(JSONObject json) {
		sendNotification(json, R.mipmap.ic_launcher, NotificationActivity.class);
	}

    @Override
    protected void onServiceError(int errorCode) {
        switch (errorCode) {
            case RECOIntelligenceErrorCode.NOT_SUPPORTED:
                showNotification(R.string.notification_title_ble_support, R.string.notification_text_ble_support);
                break;

            case RECOIntelligenceErrorCode.PERMISSION_NOT_GRANTED:
                showNotification(R.string.notification_title_permission, R.string.notification_text_permission);
                break;

            default:
                break;
        }
    }
}
