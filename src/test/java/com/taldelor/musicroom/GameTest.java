/*
 * Drives the game flow end to end over the socket: from home through quick match and the prepare
 * screen into the game room. It also feeds WebSocketManager.call raw JSON to check which EventBus
 * event each server code posts. An Events subscriber records every posted object in order, and
 * tests poll it through Host.runUntil, so each check waits on real time while the looper is
 * stepped. listen runs before each test and leave after it; leave cancels any game through
 * WebSocketApi and finishes every screen, so the server and Host start the next test clean.
 */
package com.taldelor.musicroom;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Service;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.taldelor.musicroom.activity.*;
import com.taldelor.musicroom.bean.UserDetailInfo;
import com.taldelor.musicroom.im.attachment.*;
import com.taldelor.musicroom.im.websocket.*;
import com.taldelor.musicroom.repository.UserModule;
import com.taldelor.musicroom.router.TRouter;
import com.taldelor.musicroom.tools.RoomItems;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.SubscriberExceptionEvent;
import org.junit.*;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

/** Jobs 23-25: the game socket, quick match, prepare; and WebSocketManager's dispatch by code. */
public class GameTest extends AppTest {
    /** What the app posted on the EventBus (the socket's events among them), in order. */
    public static class Events {
        /**
         * A copy-on-write list, so that an add from whichever thread posts can run while the test
         * thread scans it backwards.
         */
        final List<Object> seen = new CopyOnWriteArrayList<>();

        /**
         * Subscribing to Object catches every event on the default bus, since EventBus delivers an
         * event to subscribers of its supertypes too.
         */
        @Subscribe
        public void on(Object e) { seen.add(e); }

        <T> T last(Class<T> type, Predicate<T> which) {
            // Scans from the newest entry back, so the latest matching event wins; gives null when
            // none matches.
            for (int i = seen.size() - 1; i >= 0; i--) {
                if (type.isInstance(seen.get(i)) && which.test(type.cast(seen.get(i)))) return type.cast(seen.get(i));
            }
            return null;
        }

        <T> T await(Host host, Class<T> type, Predicate<T> which, long ms) {
            // Fails with the event's class name in the message when nothing matching arrives
            // within ms of real time.
            assertTrue("the server's " + type.getSimpleName(), host.runUntil(() -> last(type, which) != null, ms));
            return last(type, which);
        }
    }

    private final Events events = new Events();

    @Before
    public void listen() { listen(events); }

    @After
    public void leave() { leave(host, events); }

    /**
     * Registers the recorder and grants RECORD_AUDIO before anything launches. It also tells
     * ShadowMediaPlayer that every source lasts 2000 ms and takes 100 ms to prepare, because the
     * shadow player has no info for a source it was not told about.
     */
    static void listen(Events events) {
        EventBus.getDefault().register(events);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 100));
    }

    /** Leaves any game this test's user is in and closes the screens, so nothing reaches the next test. */
    static void leave(Host host, Events events) {
        // A user who may be in a game exists only when there is a token and an open socket;
        // cancelGame(-1) is then sent so that the server frees that user before the next test.
        if (!UserModule.INSTANCE.getToken().isEmpty() && WebSocketManager.getInstance().isOpen()) new WebSocketApi().cancelGame(-1);
        EventBus.getDefault().unregister(events);
        // Finishes the top screen, then step lets Host drop it and resume the one below, until the
        // stack is empty.
        for (Activity top; (top = host.top()) != null; host.step()) top.finish();
    }

    /** Waits for the socket as a user would for the home screen, then taps the first category's match button. */
    static UserMatchingActivity match(Host host, Home2Activity home) {
        RecyclerView list = home.findViewById(R.id.recycleview_special_music);
        // Fails here after 15 s if the category rows or the open socket never come; getChildAt(0)
        // below needs a laid-out row.
        assertTrue(host.runUntil(() -> list.getChildCount() > 0 && WebSocketManager.getInstance().isOpen(), 15000));
        list.getChildAt(0).findViewById(R.id.tv_match).performClick();
        // Gives null when matching is not on top within 10 s.
        return host.waitFor(UserMatchingActivity.class, 10000);
    }

    /** From home: match, ready, and the game room. */
    static UserRoomAudioActivity enterRoom(Host host, Home2Activity home) {
        match(host, home);
        // Reaching prepare shows that the server matched this user; the ready tap there is what
        // this user contributes before the room can open.
        host.waitFor(UserPrepareActivity.class, 15000).findViewById(R.id.btn_prepare).performClick();
        UserRoomAudioActivity room = host.waitFor(UserRoomAudioActivity.class, 15000);
        assertNotNull("all ready: the room", room);
        return room;
    }

    static String text(Activity a, int id) {
        // Throws if the id is missing or is not a TextView.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void socketConnectsWithTheTokenFetchesAMissingOneAndReconnects() throws Exception {
        // null means a freshly registered user, so no game left by another test's user is in the
        // way.
        startLoggedIn(null);
        assertTrue("connected with the saved token", host.runUntil(() -> WebSocketManager.getInstance().isOpen(), 15000));

        String token = UserModule.INSTANCE.getToken();
        // With the token cleared and the socket closed, the next heartbeat must first fetch the
        // same token without reconnecting; only the heartbeat after that reconnects.
        UserModule.INSTANCE.saveToken("");
        WebSocketManager.getInstance().close();
        heartbeat();
        assertTrue("the heartbeat fetches the token", host.runUntil(() -> !UserModule.INSTANCE.getToken().isEmpty(), 10000));
        assertEquals(token, UserModule.INSTANCE.getToken());
        assertFalse(WebSocketManager.getInstance().isOpen());
        heartbeat();
        assertTrue("and the next one reconnects", host.runUntil(() -> WebSocketManager.getInstance().isOpen(), 10000));

        WebSocketManager ws = WebSocketManager.getInstance();
        ws.close();
        ws.initSocket();
        // Read by reflection between the two inits, so earlier is the client that the first init
        // made.
        io.socket.client.Socket earlier = ReflectionHelpers.getField(ws, "mClient");
        ws.initSocket();
        assertTrue("a second init while the first still connects", host.runUntil(ws::isOpen, 10000));
        // runUntil stays false only if the first client never connects within 2 s, which is what
        // shows it was dropped.
        assertFalse("drops the first client", host.runUntil(earlier::connected, 2000));
    }

    /** The next heartbeat, 30 s on (its own check reads the wall clock, which Robolectric does not advance). */
    private void heartbeat() {
        // Zeroing each service's sendTime makes the heartbeat's own interval check pass, as if the
        // last send were long ago.
        for (Service s : host.services) ReflectionHelpers.setField(s, "sendTime", 0L);
        // Advancing the main looper 30 s runs whatever the services posted with a delay of up to
        // that long.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
    }

    @Test
    public void aMatchTapJoinsAndWaitsCancelLeavesAndTheServersRoomOpensPrepare() throws Exception {
        Home2Activity home = startLoggedIn(null);
        UserMatchingActivity first = match(host, home);
        String waited = text(first, R.id.tv_already_wait);
        // The text is read once, and the test then waits for it to differ, i.e. the counter ticks
        // at least once within 5 s.
        assertTrue("the wait counts up", host.runUntil(() -> !waited.equals(text(first, R.id.tv_already_wait)), 5000));
        first.findViewById(R.id.btn_cancel_snatch_match).performClick();
        host.step();
        assertTrue(first.isFinishing());

        UserMatchingActivity match = match(host, home);
        UserPrepareActivity prepare = host.waitFor(UserPrepareActivity.class, 15000);
        assertNotNull("after the cancel a new join is matched and opens prepare", prepare);
        // String.valueOf turns a missing toast into "null", which holds no "already".
        assertFalse("not refused", String.valueOf(ShadowToast.getTextOfLatestToast()).contains("already"));
        assertTrue("matching closes", match.isFinishing());
        assertEquals(text(home, R.id.tv_title), text(prepare, R.id.tv_title));
        assertEquals("me and two stand-in players", 3, ((RecyclerView) prepare.findViewById(R.id.recycle_prepare)).getAdapter().getItemCount());

        // Opens the quick-match route while this user is already in a game; the server's refusal
        // arrives as AlreadyInGameEvent, and matching closes so that prepare is on top again.
        TRouter.Companion.create("meetmusic://com.taldelor.meetmusic/page/room_match").open(home);
        events.await(host, RoomItems.AlreadyInGameEvent.class, e -> true, 10000);
        host.step();
        assertTrue("a join while in a game is refused and closes matching", host.top() instanceof UserPrepareActivity);
        assertEquals("300 you are already in game!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void readyShowsEveryonesStateAndWhenAllAreSetTheRoomOpens() throws Exception {
        Home2Activity home = startLoggedIn(null);
        match(host, home);
        UserPrepareActivity prepare = host.waitFor(UserPrepareActivity.class, 15000);
        View ready = prepare.findViewById(R.id.btn_prepare);
        RecyclerView players = prepare.findViewById(R.id.recycle_prepare);
        // Item 1 of the adapter's data is another player. Its ready event arrives without this
        // user tapping, and the same data object is updated, so bot.isReady turns true.
        UserDetailInfo bot = (UserDetailInfo) ((BaseQuickAdapter<?, ?>) players.getAdapter()).getData().get(1);
        events.await(host, VirtualRoomUserReadyBean.class, e -> e.id.equals(bot.id), 10000);
        assertTrue("a stand-in player shows ready", host.runUntil(() -> bot.isReady, 5000));

        ready.performClick();
        // Checked straight after the click with no step, so the button must be disabled within the
        // click handler itself.
        assertFalse("ready is sent once", ready.isEnabled());
        assertEquals(prepare.getString(R.string.prepared), ((TextView) ready).getText().toString());
        UserRoomAudioActivity room = host.waitFor(UserRoomAudioActivity.class, 15000);
        assertNotNull("all set: the room", room);
        // The room shows the life count of the last RealRoomInfoCreatedInfo posted, compared as a
        // string.
        assertEquals(String.valueOf(events.last(RealRoomInfoCreatedInfo.class, e -> true).lifeCount), text(room, R.id.tv_life_count));
    }

    @Test
    public void prepareClosesWhenNotReadyInTime() throws Exception {
        Home2Activity home = startLoggedIn(null);
        match(host, home);
        UserPrepareActivity prepare = host.waitFor(UserPrepareActivity.class, 15000);
        // "9s" must show within 5 s of prepare opening; the screen must then close by itself and
        // leave home on top within 15 s.
        assertTrue("counts down", host.runUntil(() -> text(prepare, R.id.tv_timeout).equals("9s"), 5000));
        assertTrue("closes at the end", host.runUntil(() -> prepare.isFinishing() && host.top() == home, 15000));
    }

    @Test
    public void matchingShowsItsSecondRing() throws Exception {
        WebSocketManager.getInstance().close(); // no match comes, so the screen stays
        // Launched directly through Host with no extras, not from home.
        UserMatchingActivity match = host.launch(UserMatchingActivity.class);
        assertTrue("the second ring shows", host.runUntil(() -> match.findViewById(R.id.match_bg_round2).getVisibility() == View.VISIBLE, 5000));
    }

    @Test
    public void prepareWithoutItsRoomTakesAReadyEvent() throws Exception {
        // Prepare is opened with no extras. A code 102 ready event must still post, and no
        // subscriber may throw, which EventBus would report as a SubscriberExceptionEvent.
        host.launch(UserPrepareActivity.class);
        WebSocketManager.getInstance().call("{\"code\":102,\"data\":{\"id\":\"someone\",\"isReady\":true}}");
        assertNotNull(events.last(VirtualRoomUserReadyBean.class, e -> true));
        assertNull("no subscriber fails", events.last(SubscriberExceptionEvent.class, e -> true));
    }

    @Test
    public void dispatchByCode() throws Exception {
        startLoggedIn(null);
        WebSocketManager ws = WebSocketManager.getInstance();
        // codes[i] pairs with posted[i]: each call must post exactly one event, and it must be of
        // that class.
        int[] codes = {102, 103, 104, 105, 106, 107, 108, 109, 110, 111, 112, 114, 115, 120, 121};
        Class<?>[] posted = {VirtualRoomUserReadyBean.class, RoomItems.ReadyTimeoutEvent.class, RealRoomLifeCountInfo.class,
                RealRoomInfoCreatedInfo.class, RealRoomCreatedFailed.class, RealRoomRoundInfo.class, RealRoomLikeInfo.class,
                RealRoomGrabMicSuccess.class, RealRoomRoundScoreResult.class, RealRoomSettlementResult.class, RoomItems.BeginRecognizeEvent.class,
                RoomItems.NoOneGrabEvent.class, RoomItems.NextSongEvent.class, RoomItems.GameOverEvent.class, RealRoomCreditInfo.class};
        for (int i = 0; i < codes.length; i++) {
            int before = events.seen.size();
            // Code 114 gets a bare number as data and every other code an object with score 0.8;
            // the 4 and the 0.8 are read back below.
            ws.call("{\"code\":" + codes[i] + ",\"data\":" + (codes[i] == 114 ? "4" : "{\"score\":0.8}") + "}");
            assertEquals("code " + codes[i], before + 1, events.seen.size());
            assertEquals("code " + codes[i], posted[i], events.seen.get(before).getClass());
        }
        assertEquals(4, events.last(RoomItems.NoOneGrabEvent.class, e -> true).round);
        assertEquals(0.8f, events.last(RealRoomRoundScoreResult.class, e -> true).score, 0.001);

        events.seen.clear();
        // None of these may post: an unknown code, no code, text that is not JSON, code 105
        // without data, an empty string, and a code 300 on a path with no special handling. The
        // last one only toasts its msg, which needs a step to show.
        for (String bad : new String[]{"{\"code\":999}", "{\"data\":1}", "not json", "{\"code\":105}", "",
                "{\"code\":300,\"msg\":\"other\",\"path\":\"/api/game/ready\"}"}) ws.call(bad);
        assertTrue("unknown codes, no code, bad JSON, missing data and other errors post nothing", events.seen.isEmpty());
        host.step();
        assertEquals("other", ShadowToast.getTextOfLatestToast());
        // A code 300 on the like path toasts its msg and also posts a LikeFailedEvent carrying it;
        // that event is at index 0 because seen was cleared.
        ws.call("{\"code\":300,\"msg\":\"no luck\",\"path\":\"/api/gift/like\"}");
        host.step();
        assertEquals("no luck", ShadowToast.getTextOfLatestToast());
        // A code 300 for joinGame posts AlreadyInGameEvent, even without a msg.
        ws.call("{\"code\":300,\"path\":\"/api/game/joinGame\"}");
        assertEquals("no luck", ((RoomItems.LikeFailedEvent) events.seen.get(0)).text);
        assertEquals(RoomItems.AlreadyInGameEvent.class, events.seen.get(1).getClass());

        // Code 113 needs no data and opens the matching screen.
        ws.call("{\"code\":113}");
        assertNotNull("113 goes back to matching", host.waitFor(UserMatchingActivity.class, 5000));
    }
}
