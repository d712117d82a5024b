/*
 * Callback that receives the advertising ID produced by AdIdTask.
 */
package com.vellatra.recointelligence.a;

public interface AdIdListener {
    void onRetrieveAdId(String adId);
}
