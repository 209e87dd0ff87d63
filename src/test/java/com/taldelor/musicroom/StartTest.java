/*
 * Drives the app's start-up screens through the host inherited from AppTest: each test sets up
 * stored state, launches or logs in, then waits a few seconds for the expected activity and
 * asserts on it or on saved values. The guide and the rejected-token test share one first-start
 * flag, keyed as "first" plus the splash's TAG, which marks the guide as already seen.
 */
package com.taldelor.musicroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;

import com.taldelor.musicroom.activity.GuideActivity;
import com.taldelor.musicroom.activity.Login2Activity;
import com.taldelor.musicroom.activity.SpalshActivity;
import com.taldelor.musicroom.repository.UserModule;
import com.taldelor.util.SharedPrefs;

import org.junit.Test;

/** Job 1: MainApplication sets the app up; splash → guide (a result) → login without a token, home with one. */
public class StartTest extends AppTest {

    @Test
    public void firstStartPassesTheGuideToLogin() {
        host.launch(SpalshActivity.class);
        GuideActivity guide = host.waitFor(GuideActivity.class, 5000);
        assertNotNull("the guide opens on the first start", guide);

        ViewPager pager = guide.findViewById(R.id.guide_pager);
        // Jumps to the last page without smooth scrolling, then steps the host once before looking
        // for the start button among the pager's children.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        host.step();
        clickVisibleStart(pager);

        assertNotNull("login follows the guide", host.waitFor(Login2Activity.class, 5000));
        // Passing the guide must leave the first-start flag set to true.
        assertTrue(SharedPrefs.getInstance().getBoolean("first" + SpalshActivity.Companion.getTAG(), false));
    }

    @Test
    public void savedTokenGoesStraightHome() throws Exception {
        startLoggedIn("2");
        // The id given to startLoggedIn must come back from UserModule, and the name must not be
        // empty.
        assertEquals("2", UserModule.INSTANCE.getId());
        assertFalse(UserModule.INSTANCE.getName().isEmpty());
    }

    @Test
    public void rejectedTokenGoesToLogin() {
        // An unparseable token with the flag preset: the guide is skipped, and the splash must end
        // on login; the wait here is 10 s instead of 5 s.
        UserModule.INSTANCE.saveToken("not-a-token");
        SharedPrefs.getInstance().putBoolean("first" + SpalshActivity.Companion.getTAG(), true, true);
        host.launch(SpalshActivity.class);
        assertNotNull(host.waitFor(Login2Activity.class, 10000));
    }

    /**
     * The pager keeps neighbouring pages as children too, so the button is found by visibility,
     * not by child index; every page must contain guide_start, or findViewById gives null and the
     * loop throws NullPointerException.
     */
    private void clickVisibleStart(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            android.view.View start = pager.getChildAt(i).findViewById(R.id.guide_start);
            if (start.getVisibility() == android.view.View.VISIBLE) {
                start.performClick();
                return;
            }
        }
        throw new AssertionError("no start button on the last guide page");
    }
}
