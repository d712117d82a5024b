/*
 * Stand-in for the support library's notification builder: each call hands on to
 * android.app.Notification.Builder, and a() builds the notification.
 */
package android.support.v7.a;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;

public class ax {
    private final Notification.Builder builder;

    public ax(Context context) {
        this.builder = new Notification.Builder(context);
    }

    public ax a(boolean autoCancel) {
        builder.setAutoCancel(autoCancel);
        return this;
    }

    public ax b(int defaults) {
        builder.setDefaults(defaults);
        return this;
    }

    public ax a(long when) {
        builder.setWhen(when);
        return this;
    }

    public ax a(int smallIcon) {
        builder.setSmallIcon(smallIcon);
        return this;
    }

    public ax a(Bitmap largeIcon) {
        builder.setLargeIcon(largeIcon);
        return this;
    }

    public ax a(CharSequence title) {
        builder.setContentTitle(title);
        return this;
    }

    public ax b(CharSequence text) {
        builder.setContentText(text);
        return this;
    }

    public ax a(PendingIntent contentIntent) {
        builder.setContentIntent(contentIntent);
        return this;
    }

    public Notification a() {
        return builder.build();
    }
}
