/*
 * Robolectric tests for four vision programs of the app: each start screen, the candle focus
 * setting that paces the farsightedness steps, runs through the last steps of three exercise
 * programs, and the colour plate test. Activities are launched with the start helper. Timed steps
 * are driven by runUntil, which polls until a field of the activity reaches a wanted value, with
 * 30000 as the limit. Pause dialogs and sound release are checked in bulk through helper
 * assertions that are given lists of step classes.
 */
package com.drasanix.eyetrainerpro;

import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Nearsightedness, Farsightedness, Double vision and the Colour blindness test. */
@RunWith(RobolectricTestRunner.class)
public class VisionProgramsTest extends Host {

    @Test
    public void startScreensStartTheirFirstSteps() {
        assertStartScreen(Myopia_Step0.class, "NEARSEIGHTEDNESS (MYOPIA)", Myopia_Step1.class);
        assertStartScreen(Hyper_Step0.class, "FARSEIGHTEDNESS (HYPEROPIA)", Hyper_Step1.class);
        assertStartScreen(Dip_Step0.class, "DOUBLE VISION (DIPLOPIA)", Dip_Step1.class);
        assertStartScreen(CB_Step0.class, "COLOR BLINDNESS TEST", CB_Step1.class);
    }

    @Test
    public void candleFocusTimeSetsTheFarsightednessPace() {
        Hyper_Step0 step0 = start(Hyper_Step0.class);
        ((SeekBar) step0.findViewById(R.id.seekBar1)).setProgress(2);
        assertEquals("candle focus time: 45 sec", text(step0, R.id.seek_amount));
        // getLong defaults to 0, so a missing "ftime" value fails here instead of passing
        // unnoticed.
        assertEquals(45, PreferenceManager.getDefaultSharedPreferences(app).getLong("ftime", 0));

        // The pace is the saved 45 seconds split into 20 parts, so del must be 45 * 1000 / 20 =
        // 2250 in a step started later, which shows the setting carries over.
        assertEquals(45 * 1000 / 20, start(Hyper_Step2.class).del);
    }

    @Test
    public void nearsightednessEndsOnCongrat() throws Exception {
        assertRunsTo(Myopia_Step5.class, Congrat.class);
    }

    @Test
    public void farsightednessEndsOnCongrat() throws Exception {
        assertRunsTo(Hyper_Step8.class, Congrat.class);
    }

    @Test
    public void doubleVisionEndsOnCongrat() throws Exception {
        assertRunsTo(Dip_Step3.class, Congrat.class);
    }

    @Test
    public void colourTestCountsTheRightAnswers() throws Exception {
        // the plates' numbers are 12 8 29 5 3 15 74 6 45 5 7 16 73 26 42: 9 answers right, 5 wrong, 1 empty
        String[] answers = {"12", "8", "70", "5", "", "15", "74", "6", "45", "5", "1", "2", "3", "26", "4"};
        CB_Step1 test = start(CB_Step1.class);
        for (int plate = 0; plate < answers.length; plate++) {
            // Questions come on odd phase values: plate 0 waits for phase 1 and plate 14 waits for
            // phase 29. Waiting for bt to be visible as well keeps the click from coming before it
            // is shown.
            int asked = 2 * plate + 1;
            runUntil(() -> test.phase == asked && test.bt.getVisibility() == View.VISIBLE, 30000);
            assertEquals("What number did you see?", test.tv.getText().toString());
            // Wrong and empty answers are typed as they stand, so the final score has to leave out
            // both kinds.
            test.et.setText(answers[plate]);
            test.bt.performClick();
        }
        // The result is read only once tv3 is shown, after the fifteenth answer.
        runUntil(() -> test.tv3.getVisibility() == View.VISIBLE, 30000);
        assertTrue(test.tv3.getText().toString().startsWith(
                "Your Result: 9/15\nYou might have slight red-green color blindness."));
    }

    @Test
    public void backThenContinueKeepsOnePlateTimer() throws Exception {
        CB_Step1 test = start(CB_Step1.class);
        runUntil(() -> test.stat >= 1, 30000);
        assertTrue(test.onKeyDown(KeyEvent.KEYCODE_BACK, BACK));
        // stat is read right after the back key and before Continue, so it counts the ticks
        // already shown for the first plate.
        int shownTicks = test.stat;
        long continued = System.currentTimeMillis();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogContinue).performClick();

        runUntil(() -> test.phase == 1, 30000);
        // Example: with 3 ticks shown, 7 remain, so reaching phase 1 must take at least 6 * del
        // after Continue. One tick of slack covers the tick in progress, and a second timer
        // running alongside would reach phase 1 sooner.
        long ticksLeft = 10 - shownTicks;
        assertTrue("the plate went by too fast", System.currentTimeMillis() - continued >= (ticksLeft - 1) * test.del);
    }

    @Test
    public void pauseDialogsKeepOneTimerAndResumeWhenCancelled() throws Exception {
        assertPauseDialogKeepsOneTimer(Myopia_Step1.class);
        assertPauseDialogKeepsOneTimer(Hyper_Step8.class);
        assertPauseDialogKeepsOneTimer(Dip_Step3.class);
        assertPauseDialogKeepsOneTimer(CB_Step1.class);
    }

    @Test
    public void restartReleasesEachStepsSounds() throws Exception {
        // The list covers every step of the three exercise programs, plus the colour test.
        assertRestartReleasesSounds(Myopia_Step1.class, Myopia_Step2.class, Myopia_Step3.class, Myopia_Step4.class,
                Myopia_Step5.class, Hyper_Step1.class, Hyper_Step2.class, Hyper_Step3.class, Hyper_Step4.class,
                Hyper_Step5.class, Hyper_Step6.class, Hyper_Step7.class, Hyper_Step8.class, Dip_Step1.class,
                Dip_Step2.class, Dip_Step3.class, CB_Step1.class);
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void headTurnsOnAnExtraHighDensityScreen() {
        Myopia_Step3 swinging = start(Myopia_Step3.class);
        // The animation is started directly, and a non-null getAnimation then shows that one was
        // attached to the view.
        swinging.AnimationRightToLeft();
        assertNotNull(swinging.animatedFaceImage.getAnimation());
        Myopia_Step4 sunning = start(Myopia_Step4.class);
        sunning.AnimationLeftToRight();
        assertNotNull(sunning.var2.getAnimation());
    }
}
