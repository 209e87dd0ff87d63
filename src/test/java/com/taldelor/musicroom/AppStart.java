package com.taldelor.musicroom;

import com.taldelor.musicroom.activity.SpalshActivity;
import com.taldelor.musicroom.router.RouterInitializer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.OutputStream;
import java.io.PrintStream;

/**
 * The start command (see README): launches the manifest's launcher inside MainApplication as the host does, runs the
 * main looper and prints each screen reached and each route opened. Not a test: surefire runs it only by name.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        StandInServerProcess.ensureStarted();
        ShadowLog.stream = new PrintStream(new OutputStream() {
            private final StringBuilder line = new StringBuilder();

            @Override
            public void write(int b) {
                if (b != '\n') {
                    line.append((char) b);
                    return;
                }
                if (line.toString().matches("^[DE]/" + RouterInitializer.TAG + ": .*")) {
                    System.out.println("[route] " + line.substring(RouterInitializer.TAG.length() + 4));
                }
                line.setLength(0);
            }
        });
        Host.verbose = true;
        Host host = new Host();
        host.launch(SpalshActivity.class);
        host.runUntil(() -> false, Long.getLong("start.seconds", 15) * 1000);
        System.out.println("[host] on screen: " + host.top().getClass().getSimpleName());
    }
}
