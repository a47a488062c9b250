package com.example.adminschool;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.net.URI;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import schoolserver.SchoolServer;

/**
 * Runs the app under Robolectric against the stand-in server of stubs/, started once at the
 * address that Server.project_server names, with its data reloaded before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
    /**
     * Shared by every test in the run, so the server is started once and later tests only reset
     * its data.
     */
    protected static SchoolServer server;

    @Before
    public void startServer() {
        if (server == null) {
            // The port comes from the app's own server address, so the app's requests reach this
            // server.
            server = SchoolServer.start(URI.create(Server.project_server[0]).getPort());
        } else {
            server.reset();
        }
    }

    /** Runs the main looper until the condition holds, failing after ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        // The deadline uses wall-clock time because server replies arrive on other threads, not
        // only through the paused main looper.
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            // Idling first runs the main-thread work that replies posted, so the condition sees
            // their effects.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 10 s");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Opens the launcher, as the app starts. */
    public static MainActivity launcher() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Creates the activity that the given one started last, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) {
        // This call consumes the intent: calling it again returns the next started activity, or
        // null.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError("no activity was started");
        }
        try {
            // The cast is unchecked, so a caller whose T differs from the started class gets a
            // ClassCastException at its own assignment.
            Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(screen, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Clicks a launcher button and returns the screen it opened. */
    public static <T extends Activity> T open(int launcherButton) {
        MainActivity main = launcher();
        main.findViewById(launcherButton).performClick();
        return next(main);
    }
}
