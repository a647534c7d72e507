package com.drasanix.eyetrainerpro;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The host's part that Robolectric does not do by itself: the sounds' media info and the ScheduleService binder. */
public abstract class Host {
    /**
     * Every sound's reported length, and the looper time runUntil advances per slice. It is kept
     * short so the sounds end quickly.
     */
    static final int SOUND_MS = 50;
    static final KeyEvent BACK = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

    Application app;
    /**
     * Static because start is static. Controllers gathered here are torn down after each test.
     */
    private static final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void setUpHost() {
        app = RuntimeEnvironment.getApplication();
        // Gives every sound source a 50 ms duration and no preparation delay, so the steps can
        // prepare and play their sounds.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(SOUND_MS, 0));
        // Makes a bindService call for ScheduleService connect to the binder of a separately built
        // instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ScheduleService.class),
                Robolectric.buildService(ScheduleService.class).create().get().onBind(null));
    }

    /** Pauses, stops and destroys what the test started, so that no step's timer ticks on into the next test. */
    @After
    public void tearDownHost() {
        for (ActivityController<?> controller : started) {
            try {
                // A step that already quit may throw here while releasing its sounds again. The
                // throw is swallowed so the remaining controllers still get torn down.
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
        // Runs what create and resume posted, so the test sees the activity's first state.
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
            // Records only changes, so the same text seen on consecutive slices is kept once.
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
        // A one-element array, so the lambda can hand back the intent it found.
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
        // Wall-clock deadline: the steps' java.util.Timer threads run in real time, not on the
        // looper's clock.
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // The sleep lets the timer threads post. idleFor then advances the looper 50 ms and
            // runs what they posted.
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(SOUND_MS));
        }
    }

    /**
     * Pauses the running step with Back; the system pauses and resumes it, Continue resumes it and Back
     * pauses it again: then no timer may tick on. Cancelling the dialog, as Back or a touch outside does, resumes it;
     * Quit stops it for good.
     */
    void assertPauseDialogKeepsOneTimer(Class<? extends Activity> stepClass) throws InterruptedException {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(stepClass).setup();
        started.add(controller);
        Activity step = controller.get();
        // Lets the first sound start before checking that the timer ticks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SOUND_MS));
        assertTrue("the step's timer ticks", ticks(5000));

        step.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
        // The system pausing and resuming the step while its pause dialog is up.
        controller.pause().resume();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogContinue).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        step.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
        // With the dialog open again, any post within 1 s would come from a timer that kept
        // running.
        assertFalse("a timer ticks on behind the pause dialog", ticks(1000));

        // cancel() is what Back or a touch outside does, as opposed to a button.
        ShadowDialog.getLatestDialog().cancel();
        assertTrue("the cancelled dialog resumes the step", ticks(5000));

        step.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogQuit).performClick();
        assertFalse("a timer ticks on after Quit", ticks(1000));
    }

    /** Runs what is due on the main looper, then tells whether a timer posts a tick to it within the time. */
    static boolean ticks(long waitMs) throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Drains what is already queued, so only a new post makes the looper non-idle.
        looper.idle();
        long end = System.currentTimeMillis() + waitMs;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(5);
            // The posted message is left queued; the next idle runs it.
            if (!looper.isIdle()) {
                return true;
            }
        }
        return false;
    }

    /** Restarts each step from its pause dialog while its first sound plays: once it is destroyed, its sounds are released. */
    @SafeVarargs
    static void assertRestartReleasesSounds(Class<? extends Activity>... stepClasses) throws IllegalAccessException {
        for (Class<? extends Activity> stepClass : stepClasses) {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(stepClass).setup();
            // Not added to started, because this method destroys the controller itself.
            Activity step = controller.get();
            step.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
            ShadowDialog.getLatestDialog().findViewById(R.id.dialogRestartStep).performClick();
            // Destroyed after the Restart click, so onDestroy has run before the fields are read.
            controller.pause().stop().destroy();
            // getDeclaredFields sees only fields declared on the step class itself, not inherited
            // ones.
            for (Field field : stepClass.getDeclaredFields()) {
                if (field.getType() == MediaPlayer.class) {
                    field.setAccessible(true);
                    MediaPlayer sound = (MediaPlayer) field.get(step);
                    // A field left null counts as released. Otherwise the player must be in END,
                    // the state after release().
                    assertTrue(stepClass.getSimpleName() + "." + field.getName() + " is released",
                            sound == null || shadowOf(sound).getState() == ShadowMediaPlayer.State.END);
                }
            }
        }
    }
}
