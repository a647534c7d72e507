/*
 * Robolectric tests for four relaxation programs: each start screen leads to its first step, and
 * the last step of three programs runs on to Congrat. The dominant-eye test cycles its captions
 * until quit. Sample steps keep one timer behind the pause dialog and release their sounds on
 * restart.
 */
package com.drasanix.eyetrainerpro;

import android.app.Dialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Full massage, Eye yoga, Release headache and Dominant eye. */
@RunWith(RobolectricTestRunner.class)
public class RelaxProgramsTest extends Host {

    @Test
    public void startScreensStartTheirFirstSteps() {
        assertStartScreen(FullMassage_Step0.class, "FULL EYE MASSAGE", FullMassage_Step1.class);
        assertStartScreen(Yoga_Step0.class, "EYE YOGA", Yoga_Step1.class);
        assertStartScreen(Head_Step0.class, "RELASE HEADACHE", Head_Step1.class);
        assertStartScreen(DominantEye0.class, "DOMINANT EYE", DominantEye.class);
    }

    @Test
    public void fullMassageEndsOnCongrat() throws Exception {
        // Only each program's last step is run to its end, within the 90 seconds of real time that
        // assertRunsTo allows.
        assertRunsTo(FullMassage_Step4.class, Congrat.class);
    }

    @Test
    public void eyeYogaEndsOnCongrat() throws Exception {
        assertRunsTo(Yoga_Step6.class, Congrat.class);
    }

    @Test
    public void releaseHeadacheEndsOnCongrat() throws Exception {
        assertRunsTo(Head_Step5.class, Congrat.class);
    }

    @Test
    public void dominantEyeCyclesItsPicturesUntilQuit() throws Exception {
        DominantEye test = start(DominantEye.class);
        TextView caption = test.findViewById(R.id.Step3inst);
        List<String> shown = new ArrayList<>();
        // Records each change of the caption and stops at four entries, enough to see the third
        // picture wrap back to the first; 30 seconds of real time are allowed.
        runUntil(() -> {
            recorder(caption, shown).run();
            return shown.size() >= 4;
        }, 30000);
        assertEquals(List.of("1.Picture you should see when both eyes are open",
                "2.Picture you should see when your dominant eye is closed",
                "3.Picture you should see when your dominant eye is open",
                "1.Picture you should see when both eyes are open"), shown);

        // Quitting the dominant-eye test returns to Trainings.
        Dialog pause = pressed(test, R.id.pauseb3);
        pause.findViewById(R.id.dialogQuit).performClick();
        assertTrue(test.isFinishing());
        assertStarted(Trainings.class);
    }

    @Test
    public void pauseDialogsKeepOneTimerAndResumeWhenCancelled() throws Exception {
        // One step of each timed program is checked; DominantEye is covered only by the restart
        // test below.
        assertPauseDialogKeepsOneTimer(FullMassage_Step1.class);
        assertPauseDialogKeepsOneTimer(Yoga_Step4.class);
        assertPauseDialogKeepsOneTimer(Head_Step3.class);
    }

    @Test
    public void restartReleasesEachStepsSounds() throws Exception {
        // Every step of the four programs is listed, including the dominant-eye test itself.
        assertRestartReleasesSounds(FullMassage_Step1.class, FullMassage_Step2.class, FullMassage_Step3.class,
                FullMassage_Step4.class, Yoga_Step1.class, Yoga_Step2.class, Yoga_Step3.class, Yoga_Step4.class,
                Yoga_Step5.class, Yoga_Step6.class, Head_Step1.class, Head_Step2.class, Head_Step3.class,
                Head_Step4.class, Head_Step5.class, DominantEye.class);
    }
}
