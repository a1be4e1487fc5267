/*
 * Drives the platform fragment's static login, achievement view, achievement increment and logout
 * calls against the KGGoogleGames test classes, and checks what reaches the engine through the
 * harness's recorded calls. A preset login result of 9001 makes the first login ack that code and
 * leave the player signed out. The next login has no preset and acks 200, so the preset is used up
 * by one login.
 */
package com.zalvovan.koongyacm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.teltarix.KGGoogleGames;
import com.teltarix.KGGoogleGamesAchievements;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlatformFragmentTest extends GameHarness {
    @Test
    public void googleLoginAchievementsAndLogout() throws Exception {
        KGGoogleGames.setNextLoginResult(9001);
        PlatformFragment.reqLogin();
        assertEquals(9001, next("PlatformFragment.ackLogin").get(0));
        assertFalse(PlatformFragment.checkLogin());

        PlatformFragment.reqLogin();
        assertEquals(200, next("PlatformFragment.ackLogin").get(0));
        assertTrue(PlatformFragment.checkLogin());
        // The view count and step count are read before each call and compared as deltas, so the
        // test still holds with whatever earlier tests left in those counters.
        int views = KGGoogleGamesAchievements.getViewsShown();
        PlatformFragment.showAchievementView();
        assertEquals(views + 1, KGGoogleGamesAchievements.getViewsShown());
        int steps = KGGoogleGamesAchievements.getSteps("first_hatch");
        PlatformFragment.incrementAchievement("first_hatch");
        assertEquals(steps + 1, KGGoogleGamesAchievements.getSteps("first_hatch"));

        PlatformFragment.reqLogout();
        assertEquals(200, next("PlatformFragment.ackLogout").get(0));
        assertFalse(PlatformFragment.checkLogin());
    }
}
