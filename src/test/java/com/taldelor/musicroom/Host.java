/*
 * Drives Robolectric's activity and service lifecycle by hand, keeping a back stack of
 * ActivityControllers. step idles the main looper for 50 ms and starts every service and activity
 * that the app asked for. It then removes finished screens, hands their results to the screen
 * below and resumes it. launch and each started activity go through start, while runUntil and
 * waitFor repeat step against real time. The static http and post helpers talk to the local server
 * on StandInServerProcess.HTTP_PORT.
 */
package com.taldelor.musicroom;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Plays the part of the Android system for the start command and the tests: runs the main looper, launches the
 * activities and services the app starts, keeps the back stack and hands results back to the caller.
 */
public class Host {
    /**
     * When true, say prints each screen, service, intent and finish as it happens.
     */
    public static boolean verbose;

    /**
     * Bottom first; the last element is the top screen.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * The request code each screen was started with, or -1; finishDone hands back a result only
     * for 0 and up.
     */
    private final Map<Activity, Integer> requestCodes = new HashMap<>();
    /**
     * Every service that step started, in order and never removed, so tests can reach their
     * fields.
     */
    public final List<Service> services = new ArrayList<>();

    public <T extends Activity> T launch(Class<T> activity) {
        // -1 because a launched screen has no caller to return a result to.
        return start(new Intent(RuntimeEnvironment.getApplication(), activity), -1);
    }

    @SuppressWarnings("unchecked")
    private <T extends Activity> T start(Intent intent, int requestCode) {
        Activity below = top();
        // Only the old top is paused before the new screen is set up; it is stopped afterwards,
        // the order Android uses when one activity starts another.
        if (below != null) stack.get(stack.size() - 1).pause();
        Class<T> cls;
        try {
            cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
        stack.add(controller);
        // Keyed by the Activity object, so finishDone finds the code again when that screen
        // finishes.
        requestCodes.put(controller.get(), requestCode);
        say("screen: " + cls.getSimpleName() + (intent.getData() != null ? " " + intent.getData() : ""));
        controller.setup();
        // A screen below that finished during the new screen's setup is not stopped here;
        // finishDone removes it.
        if (below != null && !below.isFinishing()) find(below).stop();
        return controller.get();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Runs the app until the condition holds or the real time runs out; returns whether it held. */
    public boolean runUntil(BooleanSupplier condition, long realMillis) {
        // The deadline is in real time, not looper time; each step moves the looper 50 ms on, so
        // looper time can run past realMillis.
        long end = System.currentTimeMillis() + realMillis;
        while (System.currentTimeMillis() < end) {
            step();
            // Checked only after a step, so even a condition that already holds costs one step.
            if (condition.getAsBoolean()) return true;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a failure.
                return false;
            }
        }
        // One last check at the deadline, without another step.
        return condition.getAsBoolean();
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T waitFor(Class<T> screen, long realMillis) {
        runUntil(() -> screen.isInstance(top()), realMillis);
        // Gives null when another screen is on top at the end, even if this one is lower in the
        // stack.
        return screen.isInstance(top()) ? (T) top() : null;
    }

    /** Presses back on the top screen. */
    public void back() {
        top().onBackPressed();
        step();
    }

    public void step() {
        // Delayed messages due within 50 ms of looper time run first, so the services and screens
        // they start are picked up below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        Application app = RuntimeEnvironment.getApplication();
        Intent service;
        // Each service gets create and one start command with flags 0 and startId 1; services
        // started during those calls are also taken by this loop.
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            try {
                Class<? extends Service> cls = Class.forName(service.getComponent().getClassName()).asSubclass(Service.class);
                say("service: " + cls.getSimpleName());
                services.add(Robolectric.buildService(cls, service).create().startCommand(0, 1).get());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        ShadowInstrumentation instrumentation = Shadow.extract(((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation());
        // Read by reflection: this list pairs each intent started for a result with its request
        // code.
        List<ShadowActivity.IntentForResult> forResults = ReflectionHelpers.getField(instrumentation, "startedActivitiesForResults");
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            int requestCode = -1;
            for (ShadowActivity.IntentForResult r : new ArrayList<>(forResults)) {
                // Matched by identity, as the same Intent object sits in both lists; the pair is
                // removed so it cannot match again.
                if (r.intent == next) {
                    requestCode = r.requestCode;
                    forResults.remove(r);
                }
            }
            // An intent with no component names no class to build, so it is only logged.
            if (next.getComponent() == null) {
                say("intent: " + next.getAction() + " " + next.getData());
                continue;
            }
            start(next, requestCode);
            // Idles after each start so that the new screen's posted work runs before the next
            // queued intent.
            shadowOf(Looper.getMainLooper()).idle();
        }
        finishDone();
    }

    private void finishDone() {
        // Walks from the top down, so removing index i leaves the indices still to visit
        // unchanged.
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.get(i);
            Activity a = c.get();
            if (!a.isFinishing() && !a.isDestroyed()) continue;
            boolean wasTop = i == stack.size() - 1;
            stack.remove(i);
            say("finished: " + a.getClass().getSimpleName());
            // Only the top screen was resumed, so only it needs a pause; lower screens were
            // already stopped.
            if (wasTop) c.pause();
            Activity parent = i > 0 ? stack.get(i - 1).get() : null;
            Integer requestCode = requestCodes.remove(a);
            // A result goes back only for a code of 0 or more with a screen below; a screen
            // started through launch has -1 and returns nothing.
            if (parent != null && requestCode != null && requestCode >= 0) {
                ShadowActivity shadow = shadowOf(a);
                shadowOf(parent).callOnActivityResult(requestCode, shadow.getResultCode(), shadow.getResultIntent());
            }
            // The screen below is restarted and resumed only if the finished one was on top and it
            // is not finishing too; if it is finishing, the next pass removes it.
            if (wasTop && parent != null && !parent.isFinishing()) {
                stack.get(i - 1).restart().resume();
            }
            // A screen that has already run onDestroy is not driven through stop and destroy
            // again.
            if (!a.isDestroyed()) c.stop().destroy();
        }
    }

    private ActivityController<? extends Activity> find(Activity a) {
        for (ActivityController<? extends Activity> c : stack) if (c.get() == a) return c;
        // null when a is not on the stack.
        return null;
    }

    /** A plain GET to the stand-in server (no redirects followed); returns "status body-or-Location". */
    public static String http(String pathAndQuery) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection)
                new java.net.URL("http://127.0.0.1:" + StandInServerProcess.HTTP_PORT + pathAndQuery).openConnection();
        // Redirects are not followed, so a 3xx answer gives its Location header in place of a
        // body, e.g. "302 /x".
        c.setInstanceFollowRedirects(false);
        int status = c.getResponseCode();
        if (status / 100 == 3) return status + " " + c.getHeaderField("Location");
        // The \A delimiter makes next() return the whole stream as one token, and an empty body
        // gives "". getInputStream throws for a status of 400 or above, so an error answer
        // surfaces as an exception.
        try (java.util.Scanner in = new java.util.Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return status + " " + (in.hasNext() ? in.next() : "");
        }
    }

    /** A form POST to the stand-in server's API; returns the answer's body. */
    public static String post(String path, String form) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection)
                new java.net.URL("http://127.0.0.1:" + StandInServerProcess.HTTP_PORT + path).openConnection();
        // Enabling output makes HttpURLConnection send the request as a POST.
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.getOutputStream().write(form.getBytes("UTF-8"));
        // Returns only the body, with no status in front, unlike http; an error status throws here
        // as well.
        try (java.util.Scanner in = new java.util.Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return in.hasNext() ? in.next() : "";
        }
    }

    private static void say(String line) {
        if (verbose) System.out.println("[host] " + line);
    }
}
