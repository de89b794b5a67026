// Stand-in for the android.support library's AppCompatActivity (not served by Maven Central):
// the framework's Activity.
package android.support.v7.app;

import android.app.Activity;

/**
 * No AppCompat theme is needed here, unlike the library's, which throws without one.
 */
public class AppCompatActivity extends Activity {
}
