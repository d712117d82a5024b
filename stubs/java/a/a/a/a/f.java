/*
 * Stand-in for the crash-reporting SDK's start-up call (a service that is not rebuilt here):
 * it takes the kits and does nothing.
 */
package a.a.a.a;

import android.content.Context;

public class f {
    public static void a(Context context, Object... kits) {
    }
}
