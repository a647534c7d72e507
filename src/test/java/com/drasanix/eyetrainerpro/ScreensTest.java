/*
 * Robolectric tests of the main menu's rate prompt, the Trainings list, the Options rows, the Help
 * texts and the moving-direction step Step_1. The rate prompt depends on the "runs" and "rated"
 * preferences, which rateDialogAtRun seeds before each start of the menu. Step_1 is driven by
 * advancing the main looper's clock, with no real waiting.
 */
package com.drasanix.eyetrainerpro;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main menu's rate prompt, Trainings, Options, Help and Step_1. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest extends Host {

    static final Uri STORE = Uri.parse("https://play.google.com/store/apps/details?id=com.drasanix.eyetrainerpro");

    /**
     * Takes the next started intent off the queue and expects a VIEW of the store page, which both
     * the rate dialog and the Options rating row start.
     */
    private void assertOpensTheStore() {
        Intent store = nextStarted();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(STORE, store.getData());
    }

    /** Starts the main menu after the given number of runs and returns the rate dialog it shows, or null. */
    private AlertDialog rateDialogAtRun(SharedPreferences prefs, int runs) {
        // commit writes synchronously, so the menu reads this count when it starts; resetting the
        // shadow makes a null result mean that this start showed no dialog.
        prefs.edit().putInt("runs", runs).commit();
        ShadowAlertDialog.reset();
        start(EyeTraineActivity.class);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void ratePromptAsksAtTheMilestonesUntilRated() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

        // At 35 runs the menu asks; after the negative button, rated stays "false" and runs is 36.
        AlertDialog later = rateDialogAtRun(prefs, 35);
        assertEquals("Rate app", shadowOf(later).getTitle().toString());
        later.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(36, prefs.getInt("runs", 0));
        assertEquals("false", prefs.getString("rated", "false"));

        // No prompt at 36, yet starting the menu still raises runs by one, to 37.
        assertNull(rateDialogAtRun(prefs, 36));
        assertEquals(37, prefs.getInt("runs", 0));

        // A count of 400 prompts too; the positive button opens the store and stores rated as
        // "true".
        AlertDialog yes = rateDialogAtRun(prefs, 400);
        yes.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertOpensTheStore();
        assertEquals("true", prefs.getString("rated", "false"));

        // With rated true, a start at 10 runs shows no dialog and leaves runs at 10, unlike the
        // unrated start at 36 above.
        assertNull(rateDialogAtRun(prefs, 10));
        assertEquals(10, prefs.getInt("runs", 0));
    }

    @Test
    public void trainingsListsTheNineProgramsAndStartsEach() {
        int[] titles = {R.id.trx_daily, R.id.trx_fullmass_, R.id.trx_yoga, R.id.trx_head, R.id.trx_near,
                R.id.trx_far, R.id.trx_dip, R.id.trx_dom, R.id.trx_cb};
        String[] names = {"Daily Training", "Full Massage", "Relaxing Eye Yoga", "Release Headache",
                "Nearsight-edness", "Farsight-edness", "Double Vision", "Dominant Eye", "Color Blind-ness Test"};
        int[] buttons = {R.id.tbb_daily, R.id.tbb_fullmass, R.id.tbb_yoga, R.id.tbb_head, R.id.tbb_near,
                R.id.tbb_far, R.id.tbb_dip, R.id.tbb_dom, R.id.tbb_cb};
        Class<?>[] programs = {TrainingStep0.class, FullMassage_Step0.class, Yoga_Step0.class, Head_Step0.class,
                Myopia_Step0.class, Hyper_Step0.class, Dip_Step0.class, DominantEye0.class, CB_Step0.class};
        // A fresh Trainings screen each pass, since each program button finishes it; titles,
        // names, buttons and programs are matched by index.
        for (int i = 0; i < buttons.length; i++) {
            Trainings trainings = start(Trainings.class);
            assertEquals(names[i], text(trainings, titles[i]));
            trainings.findViewById(buttons[i]).performClick();
            assertTrue(trainings.isFinishing());
            assertEquals(programs[i].getName(), nextStarted().getComponent().getClassName());
        }
        Trainings trainings = start(Trainings.class);
        trainings.findViewById(R.id.back000).performClick();
        assertStarted(EyeTraineActivity.class);
        // Both the back button and the Back key return to the main menu.
        assertTrue(start(Trainings.class).onKeyDown(KeyEvent.KEYCODE_BACK, BACK));
        assertStarted(EyeTraineActivity.class);
    }

    @Test
    public void optionsRowsOpenTheirDialogsAndScreens() {
        int[] rows = {R.id.OptFAQ, R.id.OptTermsofuse, R.id.OptRecent};
        String[] titles = {"FAQ and Issues", "Terms of use", "Recent changes"};
        String[] starts = {"The alarm reminder will be lost", "This software is Copyright 2012 Lee Marlow.",
                "1.1 Facebook share added"};
        Options options = start(Options.class);
        // Each row opens an alert whose title and opening words are checked; its positive button
        // closes it before the next row is clicked.
        for (int i = 0; i < rows.length; i++) {
            options.findViewById(rows[i]).performClick();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(dialog.isShowing());
            assertEquals(titles[i], shadowOf(dialog).getTitle().toString());
            assertTrue(shadowOf(dialog).getMessage().toString().startsWith(starts[i]));
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }

        // The rating row opens the store directly, without a dialog, and records the app as rated.
        options.findViewById(R.id.OptRating).performClick();
        assertOpensTheStore();
        assertEquals("true", PreferenceManager.getDefaultSharedPreferences(app).getString("rated", "false"));

        // Each alarm row starts its reminder screen; a fresh Options screen is used for the second
        // row and for the Back key.
        options.findViewById(R.id.OptAlarm).performClick();
        assertTrue(options.isFinishing());
        assertStarted(MainActivity.class);
        start(Options.class).findViewById(R.id.OptAlarm2).performClick();
        assertStarted(MainActivity2.class);
        assertTrue(start(Options.class).onKeyDown(KeyEvent.KEYCODE_BACK, BACK));
        assertStarted(EyeTraineActivity.class);
    }

    @Test
    public void helpShowsTheStepsAndTips() {
        // Checks a sample of step titles, the start of one step's text and that the tips text is
        // not empty.
        Help help = start(Help.class);
        assertEquals("Step 1 - Palming", text(help, R.id.Help_step1cim));
        assertEquals("Step 12 - Palming", text(help, R.id.Help_step12cim));
        assertEquals("Step 9 - Distant focusing", text(help, R.id.Help_step9cim));
        assertTrue(text(help, R.id.Help_step7text).startsWith("This exercise is for relaxing your eyes"));
        assertEquals("Important tips and Warnings", text(help, R.id.Help_tipscim));
        assertFalse(text(help, R.id.Help_tipstext).isEmpty());
        assertTrue(help.onKeyDown(KeyEvent.KEYCODE_BACK, BACK));
        assertStarted(EyeTraineActivity.class);
    }

    @Test
    public void movingStepCyclesItsDirectionsEverySecond() {
        Step_1 step = start(Step_1.class);
        // Starts at "DEFAULT"; each second of looper time shows the next direction, wrapping from
        // DOWN back to LEFT.
        assertEquals("DEFAULT", text(step, R.id.Step1inst));
        for (String direction : new String[] {"LEFT", "RIGHT", "UP", "DOWN", "LEFT"}) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(direction, text(step, R.id.Step1inst));
        }
    }

    @Test
    public void movingStepStopsOnceDestroyed() {
        // The step is taken through its whole lifecycle to destroy before any looper time passes.
        Robolectric.buildActivity(Step_1.class).setup().pause().stop().destroy();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        looper.idleFor(Duration.ofSeconds(2));
        // After destroy and two more seconds of looper time, ZERO means no task is left scheduled,
        // so the step's repeating tick has stopped.
        assertEquals(Duration.ZERO, looper.getNextScheduledTaskTime());
    }
}
