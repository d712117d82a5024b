/*
 * Broadcast endpoint for the alarms that RECOIntelligenceService.sendNotification schedules.
 * onReceive checks that the icon id, target activity class and info JSON extras are all present,
 * takes info.title and info.desc from the JSON, and posts a notification with them. Tapping the
 * notification opens the target activity with the full info string under "RECOIntelligenceInfo",
 * the extra that RECOIntelligence.checkInfo reads.
 */
package com.vellatra.recointelligence;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import com.vellatra.recointelligence.util.Logger;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class RECOIntelligenceReceiver extends BroadcastReceiver {
    /** Member Variables */
    private static int notificationId = 9999;
    private final String tag = this.getClass().getSimpleName();

    private void sendNotification(Context context, String recoInfo, String message, String desc, int iconId, Class targetActivity)
    {
        Logger.di(this.tag, "sendNotification()");
        Intent intent = new Intent(context, targetActivity);
        intent.putExtra("RECOIntelligenceInfo", recoInfo);
        // A random action keeps each PendingIntent distinct; with request code 0 and
        // FLAG_UPDATE_CURRENT, a shared action would overwrite the extras of earlier notifications
        // that are still shown.
        intent.setAction(UUID.randomUUID().toString());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);

        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), iconId);
        builder.setAutoCancel(true).setDefaults(Notification.DEFAULT_ALL).setWhen(System.currentTimeMillis()).setSmallIcon(iconId).setLargeIcon(icon).
                setContentTitle(message).setContentText(desc).setContentIntent(pendingIntent);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notificationId, builder.build());
        // Ids step down within 9000–9999: 9999 becomes (9998 % 1000) + 9000 = 9998, then 9997, and
        // so on to 9000, after which (8999 % 1000) + 9000 = 9999. So 1000 ids are used before one
        // is reused.
        notificationId = (notificationId - 1) % 1000 + 9000;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int notificationIcon = intent.getIntExtra("icon_id", -1);
        Class targetActivity = (Class) intent.getSerializableExtra("target_activity");
        String recoInfo = intent.getStringExtra("reco_info");
        // Any missing extra drops the broadcast without a notification; -1 marks an absent icon
        // id.
        if (notificationIcon == -1 || targetActivity == null || recoInfo == null)
            return;

        String notificationMessage;
        String notificationDesc;
        try
        {
            JSONObject jsonObj = new JSONObject(recoInfo);
            // Requires an "info" object with string "title" and "desc"; if any of these is missing
            // or the JSON does not parse, nothing is posted.
            JSONObject jsonInfo = jsonObj.getJSONObject("info");
            notificationMessage = jsonInfo.getString("title");
            notificationDesc = jsonInfo.getString("desc");
        }
        catch (JSONException e)
        {
            return;
        }

        this.sendNotification(context, recoInfo, notificationMessage, notificationDesc, notificationIcon, targetActivity);
    }
}
