/*
 * Stand-in for the support library's activity base class that LoginActivity extends: a plain Activity.
 */
package android.support.v7.a;

import android.app.Activity;

public class u extends Activity {
}
