/*
 * Robolectric test that every activity declared in the manifest can be launched: it reads the
 * manifest's activity list, checks its size and starts each one through Host.start.
 */
package com.drasanix.eyetrainerpro;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class AllScreensTest extends Host {

    @Test
    @SuppressWarnings("unchecked")
    public void everyActivityOfTheManifestIsCreated() throws Exception {
        ActivityInfo[] activities = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        // This count must change whenever an activity is added to or removed from the manifest.
        assertEquals(62, activities.length);
        for (ActivityInfo info : activities) {
            // Class.forName returns Class<?>, hence the unchecked cast; a manifest entry without a
            // matching class fails the test here.
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(info.name);
            Activity activity = start(type);
            assertNotNull(info.name, activity.getWindow().getDecorView());
        }
    }
}
