/*
 * Robolectric test that each main menu button finishes the menu, and that the three navigation
 * buttons start Trainings, Options and Help.
 */
package com.drasanix.eyetrainerpro;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest extends Host {

    @Test
    public void mainMenuButtonsStartTheirScreens() {
        int[] buttons = {R.id.Mbutton_train, R.id.Mbutton_options, R.id.Mbutton_help};
        Class<?>[] screens = {Trainings.class, Options.class, Help.class};
        for (int i = 0; i < buttons.length; i++) {
            // A fresh menu is started for each button, because every click finishes the menu it
            // was made on.
            EyeTraineActivity menu = start(EyeTraineActivity.class);
            menu.findViewById(buttons[i]).performClick();
            assertTrue(menu.isFinishing());
            assertStarted((Class<? extends Activity>) screens[i]);
        }
        EyeTraineActivity menu = start(EyeTraineActivity.class);
        // Exit is checked only for finishing; no started activity is asserted.
        menu.findViewById(R.id.Mbutton_exit).performClick();
        assertTrue(menu.isFinishing());
    }
}
