/*
 * Gives each app-level test a fresh Host and a running local server, and resets static state that
 * outlives one test. The steps must run in order: the @Before step first, then a session is saved
 * through UserModule's token and a SharedPrefs flag, and only then is the launcher started so that
 * it finds that session. startLoggedIn ties these together and returns the home screen.
 */
package com.taldelor.musicroom;

import static org.junit.Assert.assertNotNull;

import com.alibaba.fastjson.JSON;
import com.taldelor.musicroom.activity.Home2Activity;
import com.taldelor.musicroom.activity.SpalshActivity;
import com.taldelor.musicroom.repository.UserModule;
import com.taldelor.util.ActionGuard;
import com.taldelor.util.SharedPrefs;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** Base of the tests that run the app as a whole against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Made anew before each test, so no back stack or started services carry over from an earlier
     * test.
     */
    protected Host host;

    @Before
    public void startServerAndClearPrefs() throws Exception {
        StandInServerProcess.ensureStarted();
        // SharedPrefs keeps its instances across tests: start each test from a clean file.
        SharedPrefs.getInstance().clear(true);
        // So does ActionGuard's last tap, while each test's clock starts again.
        ReflectionHelpers.setStaticField(ActionGuard.class, "lastClickTime", -1000L);
        host = new Host();
    }

    /** Logs in as the stand-in server's user with this id, as a saved session would be, and passes the guide. */
    protected static void saveSessionOf(String userId) throws Exception {
        // Host.http answers with the status, a space and the body, e.g. "200 {...}", so
        // substring(4) drops the three-digit status and its space before parsing.
        String answer = Host.http("/ms/api/user/getUser?userId=" + userId);
        UserModule.INSTANCE.saveToken(JSON.parseObject(answer.substring(4)).getString("data"));
        SharedPrefs.getInstance().putBoolean("first" + SpalshActivity.Companion.getTAG(), true, true);
    }

    /** Registers a new user on the stand-in server (as an Instagram sign-in does), saves its session and passes the guide. */
    protected static String saveSessionOfNewUser() throws Exception {
        // System.nanoTime() makes each openId unique, so every call registers a fresh user rather
        // than finding one left by an earlier test.
        String answer = Host.post("/ms/api/user/registerWithPlatform",
                "platform=instagram&openId=test" + System.nanoTime() + "&nickName=Tester");
        // Host.post returns the body alone, so unlike in saveSessionOf there is no status prefix
        // to cut off.
        String token = JSON.parseObject(answer).getString("data");
        UserModule.INSTANCE.saveToken(token);
        SharedPrefs.getInstance().putBoolean("first" + SpalshActivity.Companion.getTAG(), true, true);
        return token;
    }

    /** Starts the app from its launcher with a saved session (of a new user when userId is null) and waits for home. */
    protected Home2Activity startLoggedIn(String userId) throws Exception {
        if (userId == null) saveSessionOfNewUser();
        else saveSessionOf(userId);
        host.launch(SpalshActivity.class);
        // Host steps the looper through the launcher's screens for up to 30 s of real time;
        // waitFor gives null on timeout, which the assert below turns into a failure.
        Home2Activity home = host.waitFor(Home2Activity.class, 30000);
        assertNotNull("home reached", home);
        return home;
    }
}
