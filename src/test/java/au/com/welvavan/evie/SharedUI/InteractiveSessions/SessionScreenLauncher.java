/*
 * Sets up the state a signed-in start would have, lets the screen poll for a while, then renders
 * its window to a file for a look by eye.
 */
package au.com.welvavan.evie.SharedUI.InteractiveSessions;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import au.com.welvavan.evie.Models.AppConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stub.ApiServer;

/**
 * The start: runs the session screen in its host, Robolectric, against the stand-in server in
 * stubs/, for the session given as -DsessionId (default 1). It polls for a few seconds, then saves
 * the screen as a PNG and prints its path:
 * mvn -q test -Dtest=SessionScreenLauncher -DsessionId=1
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h720dp")
public class SessionScreenLauncher {
    /**
     * The class's native graphics mode is what makes the draw below produce real pixels.
     */
    @Test
    public void run() throws Exception {
        ApiServer.start();
        // Sign-in stand-in: stores a user token where sign-in keeps the signed-in user's.
        RuntimeEnvironment.getApplication().getSharedPreferences(AppConfig.PREFERENCES, 0).edit()
                .putString(AppConfig.USER_TOKEN, "demo-user").commit();

        // Integer.getInteger reads the system property and falls back to 1 when it is absent or
        // not a number.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InteractiveSessionActivity.class)
                .putExtra(InteractiveSessionActivity.SESSION_ID, Integer.getInteger("sessionId", 1));
        // setup() resumes the activity and makes it visible, so polling starts and the window is
        // given a size to draw at.
        InteractiveSessionActivity activity = Robolectric.buildActivity(InteractiveSessionActivity.class, intent).setup().get();

        // Makes at most 500 passes of at least 10 ms real time each. Each pass moves the looper
        // clock 50 ms, so the screen sees up to 25 s of looper time, about a dozen 2 s polls.
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }

        View screen = activity.getWindow().getDecorView();
        // Needs a laid-out window, since createBitmap throws for a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory.
        File png = new File("target/session-screen.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to " + png);
    }
}
