/*
 * Checks the router: a URI under the app's page prefix resolves to its registered activity, extras
 * and query parameters become intent extras, a request code starts the activity for a result,
 * starting from the application context adds FLAG_ACTIVITY_NEW_TASK, and URIs without a rule start
 * nothing. Each test opens a route from a bare Robolectric activity or the application, then reads
 * the started intent back from the shadow.
 */
package com.taldelor.musicroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.taldelor.musicroom.activity.UserProfileAct;
import com.taldelor.musicroom.activity.WebActivity;
import com.taldelor.musicroom.router.TRouter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Routing: RouterInitializer's table from the @RouterRule targets, TRouter's builder, unknown URIs. */
@RunWith(RobolectricTestRunner.class)
public class RouterTest {
    /**
     * Routes are this prefix plus a page name; a query string may follow.
     */
    private static final String PAGE = "meetmusic://com.taldelor.meetmusic/page/";

    @Test
    public void ruleIsFoundByItsUriWithExtrasAndRequestCode() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // The builder collects an extra and a request code before open, so the start must go
        // through startActivityForResult.
        TRouter.Companion.create(PAGE + "web").put("_key_web_url", "http://127.0.0.1/x").requestCode(7).open(from);

        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(WebActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals("http://127.0.0.1/x", started.intent.getStringExtra("_key_web_url"));
        assertEquals(7, started.requestCode);
    }

    @Test
    public void queryParametersOfTheUriBecomeExtras() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // The query parameter's value arrives as a string extra under its own name.
        TRouter.Companion.create(PAGE + "user_detail?_key_user_id=3").open(from);

        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(UserProfileAct.class.getName(), started.getComponent().getClassName());
        assertEquals("3", started.getStringExtra("_key_user_id"));
    }

    @Test
    public void fromTheApplicationTheRouteStartsANewTask() {
        // The application is not an activity, so the intent needs the new-task flag to start.
        TRouter.Companion.create(PAGE + "web").open(RuntimeEnvironment.getApplication());

        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void unknownUriOpensNothing() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        TRouter.Companion.create(PAGE + "no_such_page").open(from);
        // Neither an unregistered page nor a foreign scheme and host may start anything.
        TRouter.Companion.create("demoapp://router.example/page/web").open(from);

        assertNull(shadowOf(from).getNextStartedActivity());
    }
}
