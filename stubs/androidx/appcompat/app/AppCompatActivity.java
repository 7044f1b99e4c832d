// Stand-in for AndroidX's AppCompatActivity, which only Google's repository serves: a plain
// android.app.Activity, so that the Capacitor stand-in and the project's code can run.
package androidx.appcompat.app;

import android.app.Activity;

/**
 * Has none of AppCompat's own members, such as getDelegate.
 */
public class AppCompatActivity extends Activity {
}
