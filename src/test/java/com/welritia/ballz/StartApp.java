/*
 * Starts the app from its manifest launch intent and follows each activity it opens, one after
 * another. For each activity it idles the main looper, draws the window into a bitmap and writes a
 * PNG under target/. The loop stops at the first activity that starts nothing else.
 */
package com.welritia.ballz;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start (run on demand: mvn -q test -Dtest=StartApp): launches the manifest's launcher activity under Robolectric,
 * follows the screens it opens, and saves a screenshot of each under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        // The launch intent comes from the package manager, so the manifest's launcher activity
        // decides where the walk begins.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class), launch).setup().get();
        // Each pass builds the activity that the previous one started, because Robolectric records
        // started intents but does not launch them.
        for (int screen = 1; activity != null; screen++) {
            // Eight seconds of looper time lets timed transitions, such as a splash delay, fire
            // before the screenshot.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
            save(activity, screen);
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null) {
                System.out.println("Showing: " + activity.getClass().getSimpleName());
                break;
            }
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
        }
    }

    private static void save(Activity activity, int screen) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The bitmap matches the decor view size, and native graphics mode makes draw paint real
        // pixels into it.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Files are named screen<n>-<ActivityClass>.png, for example screen1-Foo.png for a first
        // activity of class Foo.
        File file = new File("target/screen" + screen + "-" + activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 100 has no effect for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen " + screen + ": " + activity.getClass().getSimpleName() + " -> " + file);
    }
}
