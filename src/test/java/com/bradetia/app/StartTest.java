/*
 * Follows the app from its launcher activity to the first screen that starts nothing further. It
 * prints that screen's class, draws its window to target/start.png and asserts that the screen is
 * LoginActivity. Every later activity is built with Robolectric and the main looper is idled, so
 * activities started from posted work are caught too.
 */
package com.bradetia.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.bradetia.app.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The start (README): the launcher, followed to the screen it reaches, printed and drawn to target/start.png. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest extends AppTest {

    /** The port of the manifest's setting. */
    @Override
    protected int port() {
        return 8765;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void launcherReachesLoginWithoutSession() throws Exception {
        // Taken from the manifest's launcher entry. With no such entry, launch is null and the
        // next line throws.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = start((Class<? extends Activity>) Class.forName(launch.getComponent().getClassName()), launch);
        // splash: the update check goes to the server and back, then the 2 s timer routes
        Intent intent = next(activity);
        while (intent != null) {
            // setup() runs create, start and resume. Idling then runs posted main-thread work, so
            // a delayed startActivity shows up as the next intent.
            activity = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            intent = shadowOf(activity).getNextStartedActivity();
        }
        System.out.println("The app reached: " + activity.getClass().getSimpleName());
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // FileOutputStream creates no folders, so target is made first, relative to the working
        // directory.
        new File("target").mkdirs();
        FileOutputStream out = new FileOutputStream("target/start.png");
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // Asserted last, so the picture is saved even when the screen is wrong.
        assertEquals(LoginActivity.class, activity.getClass());
    }
}
