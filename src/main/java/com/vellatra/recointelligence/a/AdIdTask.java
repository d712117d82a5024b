/*
 * Fetches the device advertising ID off the main thread and hands it to an AdIdListener.
 * doInBackground asks Play services for the ID, then calls the listener with the ID stripped of
 * hyphens, or with an empty string if the lookup failed.
 */
package com.vellatra.recointelligence.a;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.vellatra.recointelligence.util.Logger;

import java.io.IOException;

public class AdIdTask extends AsyncTask<Void, Void, Void> {
    private final String tag = getClass().getSimpleName();

    private Context context;
    private AdIdListener listener;

    public AdIdTask(Context context, AdIdListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        Logger.di(tag, "doInBackground()");

        AdvertisingIdClient.Info adIdInfo = null;
        try {
            // Each failure below is only printed, leaving adIdInfo null so the listener still gets
            // a call.
            adIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
        } catch (GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Both branches call the listener from the background thread, so it must not touch the UI
        // directly.
        if (adIdInfo == null) {
            listener.onRetrieveAdId("");
        } else {
            String adId = adIdInfo.getId().replaceAll("-", "");
            listener.onRetrieveAdId(adId);

            Logger.di(tag, " -- GET AD ID: " + adId);
        }

        return null;
    }
}
