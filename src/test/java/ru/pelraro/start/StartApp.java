/*
 * Starts the app in Robolectric and follows the launch chain for at most MAX_SCREENS screens,
 * letting each one settle before it takes the next activity the app has started. When none has
 * started, it asks once for the login screen that an add-account request stands for. The last
 * screen reached is drawn to a PNG, and the app's own log and Robolectric's log both go to
 * standard output.
 */
package ru.pelraro.start;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogHandler;
import ru.pelraro.util.log.LogHandlers;

/**
 * Starts the app in Robolectric the way a user opens it: the application from the manifest (MailApplication and
 * all its set-up steps), then the launcher activity and each activity it goes on to, letting the main looper run (an
 * add-account request opens the screen the app's authenticator answers with, as the system would).
 * The screen it reaches is saved as target/screens/start.png and the log is printed. Run through tools/start.sh,
 * which starts the stand-in server first; this class is no test and `mvn test` leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /**
     * MAX_SCREENS bounds the chain so that screens redirecting to each other still end. SETTLE_MS
     * is how long each screen is given to run.
     */
    private static final int MAX_SCREENS = 5;
    private static final long SETTLE_MS = 3000;

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        // Sends the app's own log through the adb handler at every level, which the line above
        // routes to standard output.
        Log.setHandlers(Collections.<LogHandler>singletonList(LogHandlers.newAdbLogHandler(Level.ALL)));
        Application app = RuntimeEnvironment.getApplication();
        // On a device the manifest's authenticator service registers the account type; Robolectric reads no services.
        shadowOf(AccountManager.get(app)).addAuthenticator(app.getPackageName());

        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = null;
        boolean askedForLogin = false;
        // Ends when no further activity was started or the screen limit is reached.
        for (int i = 0; i < MAX_SCREENS && intent != null; i++) {
            System.out.println("StartApp: starting " + intent.getComponent().getClassName());
            // The class is loaded from the intent's component, and setup takes the activity
            // through create, start and resume with that intent, so its extras reach it.
            activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
            settle();
            // Reads the next activity the app asked to start, or null if there is none.
            intent = shadowOf(app).getNextStartedActivity();
            if (intent == null && !askedForLogin) {
                // The splash waits on an add-account request: the system would open the authenticator's screen.
                intent = ru.pelraro.Screens.loginScreenAsked(app);
                // The flag means the login screen is asked for only once, so a splash that keeps
                // waiting ends the loop.
                askedForLogin = intent != null;
            }
        }
        // The last activity started is the one saved.
        save(activity, new File("target/screens/start.png"));
    }

    /**
     * Runs for SETTLE_MS of real time. Each round advances the main looper by 100 ms of its clock,
     * then sleeps 50 ms so that background threads can deliver their results.
     */
    static void settle() throws InterruptedException {
        long end = System.currentTimeMillis() + SETTLE_MS;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    static void save(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // A fixed 1080 by 1920 size is forced with EXACTLY specs because the window is never laid
        // out on a real screen.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        // Drawing into the bitmap shows real pixels because of the NATIVE graphics mode declared
        // on the class.
        root.draw(new Canvas(bitmap));
        // Creates the target directory the first time the file is written.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("StartApp: " + activity.getClass().getName() + " saved to " + file);
    }
}
