package com.drasanix.eyetrainerpro;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The host's part that Robolectric does not do by itself: the sounds' media info and the ScheduleService binder. */
public abstract class Host {
    static final int SOUND_MS = 50;

    Application app;

    @Before
    public void setUpHost() {
        app = RuntimeEnvironment.getApplication();
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(SOUND_MS, 0));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ScheduleService.class),
                Robolectric.buildService(ScheduleService.class).create().get().onBind(null));
    }

    static <T extends Activity> T start(Class<T> activityClass) {
        ActivityController<T> controller = Robolectric.buildActivity(activityClass).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** The next activity the app started, or null. */
    Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** Asserts that the activity started the given activity as the next one. */
    void assertStarted(Class<? extends Activity> expected) {
        Intent next = nextStarted();
        assertTrue("expected " + expected.getSimpleName() + " but was " + next,
                next != null && next.getComponent().getClassName().equals(expected.getName()));
    }

    /**
     * Runs the main looper in short real-time slices, so that the steps' java.util.Timers
     * can post their ticks, until the condition holds or the time runs out.
     */
    static void runUntil(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(SOUND_MS));
        }
    }
}
