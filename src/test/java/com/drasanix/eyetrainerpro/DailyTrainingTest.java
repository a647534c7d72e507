/*
 * Robolectric tests of the Daily Training program: its start screen, how the first and last steps
 * run on to the next activity, the pause and jump dialogs, timers and sounds after pausing or
 * restarting, and the thumb animation at xhdpi density. Running steps are driven by
 * Host.runToNext, which advances the main looper in short real-time slices.
 */
package com.drasanix.eyetrainerpro;

import android.app.Dialog;
import android.view.KeyEvent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DailyTrainingTest extends Host {

    @Test
    public void dailyTrainingStartScreen() {
        assertStartScreen(TrainingStep0.class, "DAILY TRAINING", Step1.class);
    }

    @Test
    public void firstStepRubsAndPalmsThenStartsTheSecond() throws Exception {
        Step1 step = start(Step1.class);
        List<String> shown = new ArrayList<>();
        // recorder keeps only changes of step.inst's text, so the list below is the order of
        // distinct instructions, not how long each lasted; the step must start Step2 within 60
        // seconds of real time.
        assertEquals(Step2.class.getName(),
                runToNext(recorder(step.inst, shown), 60000).getComponent().getClassName());
        assertEquals(List.of("STARTING", "RUB", "PALM", "RUB", "PALM", "RUB", "PALM"), shown);
        assertTrue(step.isFinishing());
    }

    @Test
    public void lastStepStartsCongrat() throws Exception {
        assertRunsTo(Step12.class, Congrat.class);
    }

    @Test
    public void pauseDialogQuitsOrRestartsTheStep() {
        Step1 step = start(Step1.class);
        Dialog pause = pressed(step, R.id.pauseb1);
        pause.findViewById(R.id.dialogQuit).performClick();
        assertTrue(step.isFinishing());
        assertStarted(TrainingStep0.class);

        step = start(Step1.class);
        // The Back key opens the same pause dialog, and its Restart finishes the step and starts a
        // fresh Step1.
        assertTrue(step.onKeyDown(KeyEvent.KEYCODE_BACK, BACK));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogRestartStep).performClick();
        assertTrue(step.isFinishing());
        assertStarted(Step1.class);
    }

    @Test
    public void jumpDialogWrapsLeftFromOneToTwelveAndJumps() {
        Step1 step = start(Step1.class);
        Dialog jump = pressed(step, R.id.jumps1);
        TextView chosen = jump.findViewById(R.id.jumpdialogstep);
        assertEquals("1", chosen.getText().toString());
        // Left from step 1 wraps to 12 and Right from 12 wraps back to 1; the second Left leaves
        // 12 chosen, so Jump starts Step12.
        jump.findViewById(R.id.jumpLeft).performClick();
        assertEquals("12", chosen.getText().toString());
        jump.findViewById(R.id.jumpRight).performClick();
        assertEquals("1", chosen.getText().toString());
        jump.findViewById(R.id.jumpLeft).performClick();
        jump.findViewById(R.id.jumpdialogjump).performClick();
        assertTrue(step.isFinishing());
        assertStarted(Step12.class);
    }

    @Test
    public void pauseDialogKeepsOneTimerAndResumesWhenCancelled() throws Exception {
        assertPauseDialogKeepsOneTimer(Step1.class);
    }

    @Test
    public void restartReleasesEachStepsSounds() throws Exception {
        // Every step of the program is listed, so each one's MediaPlayer fields are checked after
        // a restart and destroy.
        assertRestartReleasesSounds(Step1.class, Step2.class, Step3.class, Step4.class, Step5.class, Step6.class,
                Step7.class, Step8.class, Step9.class, Step10.class, Step11.class, Step12.class);
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void thumbMovesOnAnExtraHighDensityScreen() {
        Step10 step = start(Step10.class);
        step.AnimationRightToLeft();
        assertNotNull(step.thumbView.getAnimation());
    }
}
