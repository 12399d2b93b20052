// Test-host stand-in (no device here): a Robolectric shadow of android.app.Activity, registered by
// `shadows=` in src/test/resources/robolectric.properties, that extends Robolectric's own ShadowActivity and changes one
// thing. All tests of a run share one JVM and one main looper, but each test gets a fresh Application; screens that
// an earlier test left behind keep their java.util.Timer threads (DashboardActivity's pulse and particle timers while
// never paused, ResultActivity's particle timer until destroyed), which post with runOnUiThread. Those posts would
// run animations and layouts of the old screens in a later test and move its clock (one idle of 16 ms could run many
// game frames), so a screen whose Application is not the current one no longer reaches the main looper.
package host;

import android.app.Activity;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(Activity.class)
public class EarlierScreenShadow extends ShadowActivity {

    @Implementation
    @Override
    protected void runOnUiThread(Runnable action) {
        // The field, not getApplication(): that one may build an Application lazily, here on a Timer thread.
        @SuppressWarnings("deprecation")
        Object current = RuntimeEnvironment.application;
        if (current == null || realActivity.getApplication() != current) return;
        super.runOnUiThread(action);
    }
}
