package com.drasanix.eyetrainerpro;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The host's part that Robolectric does not do by itself: the sounds' media info and the ScheduleService binder. */
public abstract class Host {
    static final int SOUND_MS = 50;
    static final KeyEvent BACK = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

    Application app;
    private static final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void setUpHost() {
        app = RuntimeEnvironment.getApplication();
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(SOUND_MS, 0));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ScheduleService.class),
                Robolectric.buildService(ScheduleService.class).create().get().onBind(null));
    }

    /** Pauses, stops and destroys what the test started, so that no step's timer ticks on into the next test. */
    @After
    public void tearDownHost() {
        for (ActivityController<?> controller : started) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException alreadyReleased) {
                // a step that quit has released its sounds
            }
        }
        started.clear();
    }

    /** Creates, starts and resumes the activity, as the app would when it is started. */
    static <T extends Activity> T start(Class<T> activityClass) {
        ActivityController<T> controller = Robolectric.buildActivity(activityClass).setup();
        started.add(controller);
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** The text that a TextView of the activity shows. */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The next activity the app started, or null. */
    Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** Asserts that the app started the given activity as the next one. */
    void assertStarted(Class<? extends Activity> expected) {
        Intent next = nextStarted();
        assertTrue("expected " + expected.getSimpleName() + " but was " + next,
                next != null && next.getComponent().getClassName().equals(expected.getName()));
    }

    /** The distinct texts that a view shows in turn while the step runs to the next activity. */
    static Runnable recorder(TextView view, List<String> shown) {
        return () -> {
            String text = view.getText().toString();
            if (shown.isEmpty() || !shown.get(shown.size() - 1).equals(text)) {
                shown.add(text);
            }
        };
    }

    /** Presses the button and returns the dialog it opened. */
    static Dialog pressed(Activity activity, int button) {
        activity.findViewById(button).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /** Runs the step until it starts another activity, calling onSlice after each slice; returns what it started. */
    Intent runToNext(Runnable onSlice, long timeoutMs) throws InterruptedException {
        Intent[] next = new Intent[1];
        runUntil(() -> {
            onSlice.run();
            next[0] = nextStarted();
            return next[0] != null;
        }, timeoutMs);
        return next[0];
    }

    /** A program's start screen shows its title, Start starts its first step and Back returns to Trainings. */
    void assertStartScreen(Class<? extends Activity> step0, String title, Class<? extends Activity> first) {
        Activity screen = start(step0);
        assertEquals(title, text(screen, R.id.step0cimmm));
        screen.findViewById(R.id.Step0Start).performClick();
        assertTrue(screen.isFinishing());
        assertStarted(first);

        screen = start(step0);
        assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, BACK));
        assertStarted(Trainings.class);
    }

    /** Runs the step to its end and asserts that it started the next one. */
    void assertRunsTo(Class<? extends Activity> step, Class<? extends Activity> next) throws InterruptedException {
        Activity running = start(step);
        assertEquals(next.getName(), runToNext(() -> { }, 90000).getComponent().getClassName());
        assertTrue(running.isFinishing());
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
