/*
 * Robolectric tests of the Congrat screen: its texts and sound, both ways back to the main menu,
 * and the share button's single wall post.
 */
package com.drasanix.eyetrainerpro;

import android.os.Bundle;
import android.view.KeyEvent;

import com.facebook.android.Facebook;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CongratTest extends Host {

    @Test
    public void congratShowsTheCompletionAndGoesBackToTheMenu() {
        Congrat congrat = start(Congrat.class);
        assertEquals("Congratulations!", text(congrat, R.id.ccongrattext));
        assertEquals("Training completed!", text(congrat, R.id.excompletetext));
        assertTrue(congrat.congrat.isPlaying());

        // Clicking back finishes the screen and starts the main menu; assertStarted takes that
        // intent off the queue, so the Back key check below sees only its own.
        congrat.findViewById(R.id.congrat_back).performClick();
        assertTrue(congrat.isFinishing());
        assertStarted(EyeTraineActivity.class);

        Congrat again = start(Congrat.class);
        assertTrue(again.onKeyDown(KeyEvent.KEYCODE_BACK, BACK));
        assertTrue(again.isFinishing());
        assertStarted(EyeTraineActivity.class);
    }

    @Test
    public void sharePostsTheCompletedTrainingToTheUsersWall() {
        Congrat congrat = start(Congrat.class);
        // POSTS is static, so the size before the click is the index the new post will have.
        int before = Facebook.POSTS.size();
        congrat.findViewById(R.id.congrat_share).performClick();

        assertEquals(before + 1, Facebook.POSTS.size());
        Bundle post = Facebook.POSTS.get(before);
        assertEquals("Training completed!", post.getString("message"));
        assertEquals("https://play.google.com/store/apps/details?id=com.drasanix.eyetrainerpro", post.getString("link"));
        // The post's path field must be the user id plus "/feed", the same path
        // FacebookActivity.getID requests.
        assertEquals(congrat.userID + "/feed", post.getString("path"));
        assertEquals("Shared on your wall, " + congrat.userName + "!", ShadowToast.getTextOfLatestToast());
    }
}
