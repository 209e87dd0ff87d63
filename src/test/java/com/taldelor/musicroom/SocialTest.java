/*
 * Exercises a user's profile, the messages tab, contacts and reporting against the local server,
 * mixing UI taps with direct API calls that set up other users and their relations. newUser
 * registers extra accounts and api posts forms as any of them, while relation and reportStored
 * read the server's side back so each UI action is checked where it lands. The shows and button
 * helpers poll until a row's button text matches, because every answer arrives asynchronously.
 */
package com.taldelor.musicroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taldelor.component.widget.BotView;
import com.taldelor.musicroom.activity.ContactsAct;
import com.taldelor.musicroom.activity.Home2Activity;
import com.taldelor.musicroom.activity.ReportAct;
import com.taldelor.musicroom.activity.UserProfileAct;
import com.taldelor.musicroom.adapter.LeadListAdapter;
import com.taldelor.musicroom.bean.UserDetailInfo;
import com.taldelor.musicroom.repository.UserModule;
import com.taldelor.musicroom.router.TRouter;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.Supplier;

/** Jobs 18-21: a user's profile, messages, contacts, reporting a user. */
public class SocialTest extends AppTest {

    @Test
    public void profileListsRecordingsPageByPageAndFollowToggles() throws Exception {
        String[] singer = newUser("Singer");
        // Twelve recordings against a first page of ten leave exactly two for the load-more page.
        for (int i = 0; i < 12; i++) api(singer[1], "recordPost/uploadRecord", "lyricId=1&persitent=12&recordUrl=" + SongsTest.takeUrl());
        UserProfileAct profile = open(startLoggedIn(null), "user_detail", "_key_user_id", singer[0], UserProfileAct.class);
        RecyclerView list = profile.findViewById(R.id.user_profile_list);
        LeadListAdapter adapter = (LeadListAdapter) list.getAdapter();
        assertTrue("the first page", host.runUntil(() -> adapter.getData().size() == 10, 10000));
        assertEquals("Singer", ((TextView) profile.findViewById(R.id.user_profile_head_name)).getText().toString());
        // Scrolling far past the end triggers loading the next page.
        list.scrollBy(0, 1000000);
        assertTrue("load more", host.runUntil(() -> adapter.getData().size() == 12, 10000));

        list.scrollToPosition(0);
        host.step();
        TextView follow = profile.findViewById(R.id.user_profile_follow), info = profile.findViewById(R.id.user_profile_info);
        assertTrue(shows(profile, () -> follow, R.string.follow));
        follow.performClick();
        assertTrue(shows(profile, () -> follow, R.string.followed));
        // The info line ends with the fan count, rising to 1 after following and back to 0 after
        // unfollowing.
        assertTrue("one fan", info.getText().toString().trim().endsWith(" 1"));
        // The server reports relation 1 after following and 4 once unfollowed.
        assertEquals(1, relation(singer[0]));
        follow.performClick();
        assertTrue(shows(profile, () -> follow, R.string.follow));
        assertTrue(info.getText().toString().trim().endsWith(" 0"));
        assertEquals(4, relation(singer[0]));
    }

    @Test
    public void messagesPageToTheEndAndOpenTheirPage() throws Exception {
        Home2Activity home = startLoggedIn(null);
        String[] fan = newUser("Fan");
        // Each follow and unfollow pair adds one new-fan message, so 21 pairs plus the welcome
        // make 22.
        toggleFollow(fan, 21); // 21 "New fan" messages and the welcome
        ((BotView) home.findViewById(R.id.home_bot)).getChildAt(3).performClick();
        RecyclerView list = home.findViewById(R.id.message_recycler);
        assertTrue("the first page", host.runUntil(() -> list.getAdapter().getItemCount() == 20, 10000));
        scrollToEnd(list);
        // Twenty on the first page leaves two, a short page that marks the end.
        assertTrue("the second, last page", host.runUntil(() -> list.getAdapter().getItemCount() == 22, 10000));
        // More messages arrive on the server, yet a short last page must stop paging, so the count
        // has to stay at 22.
        toggleFollow(fan, 21);
        scrollToEnd(list);
        assertFalse("after a short page no more pages are asked for", host.runUntil(() -> list.getAdapter().getItemCount() > 22, 2000));

        list.scrollToPosition(0);
        host.step();
        // The first row, the newest message, comes from the fan and opens that fan's profile.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("the fan's message opens the fan's profile", fan[0],
                host.waitFor(UserProfileAct.class, 5000).getIntent().getStringExtra("_key_user_id"));
        host.back();
        home.findViewById(R.id.message_contacts).performClick();
        assertNotNull(host.waitFor(ContactsAct.class, 5000));
    }

    @Test
    public void contactsShowEachRelationAndTheButtonFollowsBackOrUnfollows() throws Exception {
        Home2Activity home = startLoggedIn(null);
        String[] fan = newUser("Fan"), star = newUser("Star");
        // The fan follows this user and this user follows the star, giving one row in each
        // contacts tab.
        api(fan[1], "relation/follow", "targetId=" + UserModule.INSTANCE.getId() + "&flag=true");
        api(UserModule.INSTANCE.getToken(), "relation/follow", "targetId=" + star[0] + "&flag=true");
        ContactsAct contacts = open(home, "contacts", "_key_contacts_index", 2, ContactsAct.class);
        assertTrue("a fan (2) can be followed back", shows(contacts, () -> button(contacts, "Fan"), R.string.follow));
        button(contacts, "Fan").performClick();
        assertTrue(shows(contacts, () -> button(contacts, "Fan"), R.string.mutualFollow));
        // Following back makes the relation mutual, reported as 3.
        assertEquals(3, relation(fan[0]));

        ((TabLayout) contacts.findViewById(R.id.contacts_tab)).getTabAt(1).select();
        assertTrue(shows(contacts, () -> button(contacts, "Star"), R.string.followed));
        button(contacts, "Star").performClick();
        assertTrue("no relation (4) shows follow", shows(contacts, () -> button(contacts, "Star"), R.string.follow));
        assertEquals(4, relation(star[0]));
    }

    @Test
    public void reportFromAProfileIsStoredOnceAReasonIsChosen() throws Exception {
        String[] singer = newUser("Singer");
        UserProfileAct profile = open(startLoggedIn(null), "user_detail", "_key_user_id", singer[0], UserProfileAct.class);
        profile.findViewById(R.id.user_profile_report).performClick();
        ReportAct report = host.waitFor(ReportAct.class, 5000);
        report.findViewById(R.id.report_submit).performClick();
        host.step();
        assertEquals(report.getString(R.string.report_choose_reason), ShadowToast.getTextOfLatestToast());

        ((RadioGroup) report.findViewById(R.id.report_reasons)).getChildAt(2).performClick();
        report.findViewById(R.id.report_submit).performClick();
        assertSame(profile, host.waitFor(UserProfileAct.class, 10000));
        assertEquals(report.getString(R.string.report_done), ShadowToast.getTextOfLatestToast());
        assertEquals("Cheating", reportStored(singer[0]));
    }

    @Test
    public void reportFromARoomChoosesTheUserAmongTheOthers() throws Exception {
        Home2Activity home = startLoggedIn(null);
        String[] a = newUser("A"), b = newUser("B");
        ArrayList<UserDetailInfo> room = new ArrayList<>();
        for (String token : new String[]{UserModule.INSTANCE.getToken(), a[1], b[1]}) {
            // Each token fetches its own user info, so the list holds the viewer and both other
            // users.
            room.add(JSON.parseObject(api(token, "user/findUserInfo", "").toString(), UserDetailInfo.class));
        }
        ReportAct report = open(home, "report", "_key_report_user_list", room, ReportAct.class);
        LinearLayout users = report.findViewById(R.id.report_users);
        // The viewer is left out of the choices, leaving two rows.
        assertEquals("the viewer is not listed", 2, users.getChildCount());
        ((RadioGroup) report.findViewById(R.id.report_reasons)).getChildAt(0).performClick();
        report.findViewById(R.id.report_submit).performClick();
        host.step();
        assertEquals(report.getString(R.string.report_choose_user), ShadowToast.getTextOfLatestToast());

        users.getChildAt(0).performClick();
        // Tapping both rows leaves only the last choice, B, selected, so only B's report is
        // stored.
        users.getChildAt(1).performClick();
        report.findViewById(R.id.report_submit).performClick();
        assertSame(home, host.waitFor(Home2Activity.class, 10000));
        assertEquals("Abusive language", reportStored(b[0]));
        // Nothing is logged for A, so the search finds no line and returns null.
        assertNull(reportStored(a[0]));
    }

    private <T extends Activity> T open(Home2Activity home, String route, String key, Object value, Class<T> page) {
        // Puts the value as an extra under the key, then waits up to 5 s for the page to come to
        // the top.
        TRouter.Companion.create("meetmusic://com.taldelor.meetmusic/page/" + route).put(key, value).open(home);
        return host.waitFor(page, 5000);
    }

    /** The follow button of this user's row, or null while not listed. */
    private static TextView button(Activity page, String name) {
        TextView row = MeTest.find(page.getWindow().getDecorView(), name);
        // Finds the row by the name text, then the button inside the row's parent; null while the
        // name is not shown yet.
        return row == null ? null : ((View) row.getParent()).findViewById(R.id.item_contacts_btn);
    }

    private boolean shows(Activity page, Supplier<TextView> view, int text) {
        // The supplier is called on each poll because rows are rebound while loading, and a
        // missing row counts as not shown yet.
        return host.runUntil(() -> view.get() != null && page.getString(text).equals(view.get().getText().toString()), 10000);
    }

    private void scrollToEnd(RecyclerView list) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // the refresh ends 200 ms after its answer
        list.scrollBy(0, 1000000);
        host.step();
    }

    private static void toggleFollow(String[] fan, int times) throws Exception {
        // Each pass follows then unfollows, so the relation ends unchanged while each follow
        // leaves a message behind.
        for (int i = 0; i < times; i++) {
            api(fan[1], "relation/follow", "targetId=" + UserModule.INSTANCE.getId() + "&flag=true");
            api(fan[1], "relation/follow", "targetId=" + UserModule.INSTANCE.getId() + "&flag=false");
        }
    }

    /** The reason of the signed-in user's report on this one, from the stand-in server's log. */
    private static String reportStored(String on) throws Exception {
        // Every matching log line replaces the previous reason, so the latest report wins; null
        // when none is logged.
        String prefix = "[StandInServer] report by " + UserModule.INSTANCE.getId() + " on " + on + ": ", reason = null;
        for (String line : Files.readAllLines(Paths.get("target/stand-in-server.log"))) {
            if (line.startsWith(prefix)) reason = line.substring(prefix.length());
        }
        return reason;
    }

    private static int relation(String userId) throws Exception {
        // isFollow from the signed-in user's view of that user, as the server reports it.
        return ((JSONObject) api(UserModule.INSTANCE.getToken(), "user/findUserInfo", "userId=" + userId)).getIntValue("isFollow");
    }

    /** Another user, registered on the stand-in server: {id, token}. */
    private static String[] newUser(String name) throws Exception {
        String token = JSON.parseObject(Host.post("/ms/api/user/registerWithPlatform",
                "platform=instagram&openId=other" + System.nanoTime() + "&nickName=" + name)).getString("data");
        // The new account's id is read with its own token, so the array pairs an id with the token
        // that can act as it.
        return new String[]{((JSONObject) api(token, "user/findUserInfo", "")).getString("id"), token};
    }

    /** A form POST to the stand-in server's API as the user of this token; returns the answer's data. */
    static Object api(String token, String path, String form) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(
                "http://127.0.0.1:" + StandInServerProcess.HTTP_PORT + "/ms/api/" + path).openConnection();
        c.setDoOutput(true);
        // The token header makes the server treat the request as that user's.
        c.setRequestProperty("x-access-token", token);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.getOutputStream().write(form.getBytes("UTF-8"));
        // The \A delimiter makes next() return the whole response body at once.
        try (java.util.Scanner in = new java.util.Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            JSONObject answer = JSON.parseObject(in.next());
            // Any answer code other than 200 fails the test, with the server's msg as the failure
            // message.
            assertEquals(answer.getString("msg"), 200, answer.getIntValue("code"));
            return answer.get("data");
        }
    }
}
