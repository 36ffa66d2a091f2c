/*
 * Runs the app's start under Robolectric with native graphics. The first launch goes from
 * SplashActivity through GuideActivity to MainActivity, and a later launch in the same test skips
 * the guide. A stored session is restored on launch only if its login time is recent.
 * Screens.restart resets the UserInfoUtil singleton between launches, so the next SplashActivity
 * has to read the session back from storage.
 */
package com.brimefen.portal.lty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.RadioGroup;

import com.brimefen.portal.lty.ui.activity.GuideActivity;
import com.brimefen.portal.lty.ui.activity.MainActivity;
import com.brimefen.portal.lty.ui.activity.SplashActivity;
import com.brimefen.portal.lty.util.EPreferenceHelper;
import com.brimefen.portal.lty.util.UserInfoUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The start: the launcher, the first-run guide, then the main screen; a second start goes straight to main, a recent session is restored. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void launcherLeadsThroughGuideToMain() throws Exception {
        Screens.startServer();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        System.out.println("splash: " + Screens.texts(splash));
        // Screens.follow builds the activity that the splash started next.
        Activity guide = Screens.follow(splash);
        assertTrue(guide instanceof GuideActivity);
        System.out.println("guide: " + Screens.texts(guide));
        guide.findViewById(R.id.btn_ignore).performClick();
        Activity main = Screens.follow(guide);
        assertTrue(main instanceof MainActivity);
        // The main screen's bottom RadioGroup holds 5 tabs.
        assertEquals(5, ((RadioGroup) main.findViewById(R.id.rb_bottom)).getChildCount());
        System.out.println("main: " + Screens.texts(main));
        Screens.screenshot(main, "start.png");

        // The first run has already passed the guide, so a new splash goes straight to
        // MainActivity.
        Activity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(Screens.follow(again) instanceof MainActivity);
    }

    @Test
    public void launchRestoresASessionOfTheLastThreeDays() throws Exception {
        Screens.startServer();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Screens.signIn(splash);
        // The user id is kept to compare after the restart and to name the per-user preference
        // file.
        String userId = UserInfoUtil.getInstance().getUserId();
        // The process ends; the next launch finds the session in storage.
        Screens.restart(UserInfoUtil.class);
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertTrue(UserInfoUtil.getInstance().getLoginState());
        assertEquals(userId, UserInfoUtil.getInstance().getUserId());

        // One older than three days is not restored.
        EPreferenceHelper.write(splash, "lty.pref." + userId, "key_login_time", System.currentTimeMillis() - 4 * 24 * 3600 * 1000L);
        // The login time is moved back 4 * 24 * 3600 * 1000 = 345,600,000 ms, one day past the
        // limit. Restarting then forces the next splash to judge this older session from storage.
        Screens.restart(UserInfoUtil.class);
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertFalse(UserInfoUtil.getInstance().getLoginState());
    }
}
