package com.taldelor.musicroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;

import com.alibaba.fastjson.JSON;
import com.taldelor.musicroom.activity.GuideActivity;
import com.taldelor.musicroom.activity.Home2Activity;
import com.taldelor.musicroom.activity.Login2Activity;
import com.taldelor.musicroom.activity.SpalshActivity;
import com.taldelor.musicroom.repository.UserModule;
import com.taldelor.util.SharedPrefs;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Base of the tests that run the app as a whole against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Host host;

    @Before
    public void startServerAndClearPrefs() throws Exception {
        StandInServerProcess.ensureStarted();
        // SharedPrefs keeps its instances across tests: start each test from a clean file.
        SharedPrefs.getInstance().clear(true);
        host = new Host();
    }

    /** Logs in as the stand-in server's user with this id, as a saved session would be, and passes the guide. */
    protected static void saveSessionOf(String userId) throws Exception {
        String answer = Host.http("/ms/api/user/getUser?userId=" + userId);
        UserModule.INSTANCE.saveToken(JSON.parseObject(answer.substring(4)).getString("data"));
        SharedPrefs.getInstance().putBoolean("first" + SpalshActivity.Companion.getTAG(), true, true);
    }

    /** Starts the app from its launcher with a saved session and waits for home. */
    protected Home2Activity startLoggedIn(String userId) throws Exception {
        saveSessionOf(userId);
        host.launch(SpalshActivity.class);
        Home2Activity home = host.waitFor(Home2Activity.class, 15000);
        assertNotNull("home reached", home);
        return home;
    }
}
