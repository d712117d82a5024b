/*
 * Stand-in for the crash-reporting SDK's start-up call (a service that is not rebuilt here):
 * it takes the kits and does nothing.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    public static void with(Context context, Object... kits) {
    }
}
