/*
 * Drives a signed-in player through a game room against the local server and its bot players: a
 * round's grab, sung and silent answers, lost rounds, likes, chat, player cards, quitting and the
 * final settlement. Every test enters a room through GameTest.enterRoom, and the shared events
 * recorder, filled by GameTest.listen before each test and released by GameTest.leave after it, is
 * what the tests wait on with events.await. Tests that change the bots' grab chance restore it in
 * a finally block, since the setting lives on the server and would leak into later tests.
 */
package com.taldelor.musicroom;

import static com.taldelor.musicroom.GameTest.enterRoom;
import static com.taldelor.musicroom.GameTest.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.view.inputmethod.EditorInfo;
import android.widget.*;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.taldelor.musicroom.activity.*;
import com.taldelor.musicroom.bean.UserDetailInfo;
import com.taldelor.musicroom.im.attachment.*;
import com.taldelor.musicroom.im.websocket.WebSocketManager;
import com.taldelor.musicroom.repository.UserModule;
import com.taldelor.musicroom.tools.*;
import com.zego.zegoaudioroom.*;
import com.zego.zegoliveroom.entity.ZegoRoomMessage;

import org.junit.*;
import org.robolectric.shadows.*;

import java.lang.reflect.Proxy;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;

/** Jobs 26-31 in a room of the stand-in's game: a round and its branches, like, chat, player card, quit, settlement. */
public class RoomTest extends AppTest {
    /**
     * Collects the room's events for the current test; await matches them by type and predicate,
     * and last returns the latest match.
     */
    private final GameTest.Events events = new GameTest.Events();

    @Before
    public void listen() { GameTest.listen(events); }

    @After
    public void leave() { GameTest.leave(host, events); }

    /** A 440 Hz tone, 8 kHz 16-bit: someone singing into the microphone. */
    private static final ShadowAudioRecord.AudioRecordSource SINGING = new ShadowAudioRecord.AudioRecordSource() {
        // Sample counter kept across calls, so consecutive reads continue one unbroken wave; the
        // source is static, so the count also carries over between tests.
        private long n;

        @Override
        public int readInByteArray(byte[] b, int offset, int size, boolean blocking) {
            // Writes one 16-bit sample per two bytes, low byte first; an odd trailing byte is left
            // untouched, yet the full size is still reported as read.
            for (int i = 0; i + 1 < size; i += 2, n++) {
                // At 8000 samples per second a 440 Hz cycle spans about 18.2 samples; for n = 1
                // the sine of 2π·440/8000 ≈ 0.339 gives 2709 after the cast truncates, well inside
                // the short range since the peak is 8000.
                short s = (short) (8000 * Math.sin(2 * Math.PI * 440 * n / 8000));
                b[offset + i] = (byte) s;
                b[offset + i + 1] = (byte) (s >> 8);
            }
            return size;
        }
    };

    /**
     * The signed-in user's id, compared with the user ids carried by room events to pick out this
     * player's results.
     */
    private static String me() { return UserModule.INSTANCE.getId(); }

    /** Waits for round r and taps grab as its 3-2-1 ends (the 5 s ring after it ends within one step here). */
    private void grab(UserRoomAudioActivity room, int r) {
        // Waiting for the round event first keeps a countdown from an earlier round from
        // triggering the tap.
        events.await(host, RealRoomRoundInfo.class, e -> e.round == r, 20000);
        TextView grab = room.findViewById(R.id.tv_grab);
        // The tap is made only when the grab panel is visible and its countdown text reads "1";
        // the message is printed if that never happens within ten seconds.
        assertTrue("offered the mic", host.runUntil(() -> room.findViewById(R.id.fl_grab).getVisibility() == View.VISIBLE
                && "1".equals(grab.getText().toString()), 10000));
        room.onClickGrab(grab);
    }

    /** The icon the tips area shows, or 0. */
    private static int tipIcon(Activity room) {
        // Scans the tips container for its first ImageView and reports the resource its drawable
        // was created from, so tests can compare against mipmap ids.
        ViewGroup tips = room.findViewById(R.id.rtv_tips);
        for (int i = 0; i < tips.getChildCount(); i++) {
            if (tips.getChildAt(i) instanceof ImageView) return shadowOf(((ImageView) tips.getChildAt(i)).getDrawable()).getCreatedFromResId();
        }
        return 0;
    }

    private static List<?> data(Activity a, int list) {
        // Returns the live data list of the RecyclerView's quick adapter, so element types depend
        // on the list being read.
        return ((BaseQuickAdapter<?, ?>) ((RecyclerView) a.findViewById(list)).getAdapter()).getData();
    }

    /** Sets the stand-in players' chance to grab a free mic; returns the old one. */
    private static String botsGrab(String chance) throws Exception {
        // The server answers with text whose first four characters are dropped; the remainder is
        // the previous chance, which the finally blocks pass back to restore it.
        return Host.http("/standin/bots?grab=" + chance).substring(4);
    }

    @Test
    public void aSungSongIsRecognisedAndScoredASilentOneCostsALifeAndTheNextSongFollows() throws Exception {
        UserRoomAudioActivity room = enterRoom(host, startLoggedIn(null));
        // The first round may take long to start because matching and room setup come first, hence
        // the 40 s limit.
        RealRoomRoundInfo round = events.await(host, RealRoomRoundInfo.class, e -> e.round == 0, 40000);
        assertTrue("the song's lyrics show", host.runUntil(() -> round.musicInfo.lyric0.equals(text(room, R.id.tv_lyric0)), 5000));

        // Installed before grabbing so the microphone reads the tone while this player has the
        // mic.
        ShadowAudioRecord.setSource(SINGING);
        grab(room, 0);
        // Only the score result for this player counts; bots' results for the same round are
        // skipped by the user id check.
        RealRoomRoundScoreResult sung = events.await(host, RealRoomRoundScoreResult.class, e -> me().equals(e.userId), 20000);
        assertTrue("recognised and scored", sung.success && sung.score > 0);
        assertTrue(host.runUntil(() -> tipIcon(room) == R.mipmap.icon_sing_success, 5000));
        assertTrue("next song", host.runUntil(() -> tipIcon(room) == R.mipmap.icon_next_song, 10000));

        // Without a source the recorder delivers no tone, so the second answer is silence.
        ShadowAudioRecord.clearSource();
        grab(room, 1);
        // The sung result may still be recorded, so it is excluded by identity to get the score of
        // this second round.
        assertFalse("silence is no song", events.await(host, RealRoomRoundScoreResult.class, e -> me().equals(e.userId) && e != sung, 20000).success);
        // The life counter must drop to 2 once the silent round is lost.
        assertTrue("a life less", host.runUntil(() -> "2".equals(text(room, R.id.tv_life_count)), 5000));

        // A recognition asked for while the one before still runs answers with its own result.
        byte[] tone = new byte[16000];
        // Reading through the shared source advances its counter too, so later reads continue from
        // where this tone ends.
        SINGING.readInByteArray(tone, 0, tone.length, true);
        List<String> heard = new CopyOnWriteArrayList<>();
        AcrRecognizer.ResultCallback callback = heard::add;
        // The first request gets a silent buffer and is still running when the toned one is sent;
        // both report through the same callback.
        AcrRecognizer.getInstance(room).recognize(new byte[16000], callback);
        AcrRecognizer.getInstance(room).recognize(tone, callback);
        assertTrue(host.runUntil(() -> !heard.isEmpty(), 10000));
        // The first answer to arrive must carry code 0; the raw answer is used as the assertion
        // message so a failure shows it.
        assertTrue(heard.get(0), heard.get(0).contains("\"code\":0"));
    }

    @Test
    public void whenNobodyGrabsTheRoundIsLostAndTheNextSongComes() throws Exception {
        // With a chance of "0" no bot grabs, so round 0 ends with nobody at the mic.
        String chance = botsGrab("0");
        try {
            UserRoomAudioActivity room = enterRoom(host, startLoggedIn(null));
            events.await(host, RoomItems.NoOneGrabEvent.class, e -> e.round == 0, 25000);
            // The tips area must show the everyone-down icon for the lost round.
            assertTrue(host.runUntil(() -> tipIcon(room) == R.mipmap.icon_all_down, 5000));
            events.await(host, RealRoomRoundInfo.class, e -> e.round == 1, 10000);
            // The next round clears the tip icon and the round counter moves to "2/3".
            assertTrue("the next song", host.runUntil(() -> tipIcon(room) == 0 && "2/3".equals(text(room, R.id.tv_round)), 5000));
        } finally {
            botsGrab(chance);
        }
    }

    @Test
    public void aLikeForAnotherSingerAnimatesAndCostsCredit() throws Exception {
        // With a chance of "1" a bot always grabs, so the singer is another player and liking is
        // possible.
        String chance = botsGrab("1");
        try {
            UserRoomAudioActivity room = enterRoom(host, startLoggedIn(null));
            // The credit starts at 50 here, the base for the one-credit cost checked below.
            assertEquals("50", text(room, R.id.tv_credit));
            List<Object> rising = new ArrayList<>();
            ((ViewGroup) room.findViewById(R.id.ll_like_group)).setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
                @Override public void onChildViewAdded(View parent, View child) { rising.add(child.getTag()); }
                @Override public void onChildViewRemoved(View parent, View child) { }
            });
            String singer = events.await(host, RealRoomGrabMicSuccess.class, e -> true, 25000).grabUser.id;
            assertNotEquals(me(), singer);
            View like = room.findViewById(R.id.iv_like);
            // The like button only becomes clickable while someone else holds the mic.
            assertTrue("like opens while another sings", host.runUntil(like::isClickable, 5000));
            like.performClick();
            // Waits for the server's like event from this player to the singer before checking the
            // animation and the credit.
            events.await(host, RealRoomLikeInfo.class, e -> me().equals(e.fromUserId) && singer.equals(e.userId), 10000);
            assertTrue("the like rises", host.runUntil(() -> rising.contains(me()), 5000));
            assertTrue("and costs one credit", host.runUntil(() -> "49".equals(text(room, R.id.tv_credit)), 5000));
            // Injected as if received over the websocket: a like from the singer to a user outside
            // the room must still animate, tagged with the singer's id.
            WebSocketManager.getInstance().call("{\"code\":108,\"data\":{\"fromUserId\":\"" + singer + "\",\"userId\":\"not-in-room\"}}");
            assertTrue("a like for someone not in the room rises too", host.runUntil(() -> rising.contains(singer), 5000));
        } finally {
            botsGrab(chance);
        }
    }

    @Test
    public void quickPhrasesAndFreeTextReachTheOtherPlayerAndTheirsShowHere() throws Exception {
        UserRoomAudioActivity room = enterRoom(host, startLoggedIn(null));
        // Position 1 of the heads list is another player; position 0 is this player, as the card
        // test shows.
        String otherId = ((UserDetailInfo) data(room, R.id.recycleview_heads).get(1)).id;
        List<ZegoRoomMessage> heard = new CopyOnWriteArrayList<>();
        ZegoAudioRoom other = new ZegoAudioRoom(); // the other player's phone
        // A dynamic proxy implements the delegate and records only received room messages, whose
        // array is the second argument; every other callback does nothing.
        other.setAudioRoomDelegate((ZegoAudioRoomDelegate) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ZegoAudioRoomDelegate.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onRecvRoomMessage")) heard.addAll(Arrays.asList((ZegoRoomMessage[]) args[1]));
                    return null;
                }));
        // Sets the identity the second client logs in with, so its messages come from the other
        // player's id.
        ZegoAudioRoom.setUser(otherId, "Other");
        // Joins the same room id the activity was started with, taken from its intent extra.
        other.loginRoom(((RealRoomInfoCreatedInfo) room.getIntent().getSerializableExtra("_key_real_room_info")).roomId, null);
        try {
            room.onClickQuickMsg(null);
            ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview)).performItemClick(null, 1, 1);
            room.onClickMsg(null);
            EditText input = ShadowDialog.getLatestDialog().findViewById(R.id.et_input);
            // The surrounding spaces must be trimmed before sending, as the expected text has
            // none.
            input.setText("  Who sings next?  ");
            input.onEditorAction(EditorInfo.IME_ACTION_SEND);
            other.sendRoomMessage(1, 1, "Me!", null);

            String phrase = me() + ":" + room.getResources().getStringArray(R.array.quick_ims)[1], text = me() + ":Who sings next?";
            assertTrue("all three show here", host.runUntil(() -> said(data(room, R.id.recycleview_im))
                    .containsAll(Arrays.asList(phrase, text, otherId + ":Me!")), 10000));
            // Checked after the wait above, by which time the other client should also have
            // received both messages.
            assertTrue("mine reach the other player", said(heard).containsAll(Arrays.asList(phrase, text)));
        } finally {
            // Logging the second client out in finally keeps it from staying in the room when an
            // assertion fails.
            other.logoutRoom();
        }
    }

    /** "sender:text" of each message. */
    private static List<String> said(List<?> messages) {
        List<String> said = new ArrayList<>();
        for (Object o : messages) {
            // Accepts raw Zego messages, as the proxy records them, and room message items, as the
            // chat list holds them, reading the sender and text from either.
            ZegoRoomMessage m = o instanceof ZegoRoomMessage ? (ZegoRoomMessage) o : ((RoomItems.RoomMessageItem) o).message;
            said.add(m.fromUserID + ":" + m.content);
        }
        return said;
    }

    @Test
    public void aPlayersCardFollowsAndReportsButNotForMe() throws Exception {
        UserRoomAudioActivity room = enterRoom(host, startLoggedIn(null));
        RecyclerView heads = room.findViewById(R.id.recycleview_heads);
        heads.getChildAt(0).performClick();
        // The latest dialog is the player card; the same dialog object is read again after tapping
        // the second head, so the card is reused for another player.
        Dialog card = ShadowDialog.getLatestDialog();
        assertEquals("no follow or report on my own card", View.GONE, card.findViewById(R.id.tv_add).getVisibility());
        assertEquals(View.GONE, card.findViewById(R.id.rl_report).getVisibility());

        UserDetailInfo player = (UserDetailInfo) data(room, R.id.recycleview_heads).get(1);
        heads.getChildAt(1).performClick();
        assertEquals(player.nickName, ((TextView) card.findViewById(R.id.tv_name)).getText().toString());
        View follow = card.findViewById(R.id.tv_add);
        follow.performClick();
        // Following must hide the button and set isFollow to 1 on the very object held by the
        // heads list.
        assertTrue("followed", host.runUntil(() -> follow.getVisibility() == View.GONE && player.isFollow == 1, 10000));
        assertEquals("report is offered", View.VISIBLE, card.findViewById(R.id.rl_report).getVisibility());
        card.findViewById(R.id.rl_report).performClick();
        ReportAct report = host.waitFor(ReportAct.class, 5000);
        // The report page must be opened for the player whose card was shown.
        assertEquals(player.id, report.getIntent().getStringExtra("_key_report_user_id"));
    }

    @Test
    public void aMessageWithoutItsBodyStillShowsItsRow() throws Exception {
        UserRoomAudioActivity room = enterRoom(host, startLoggedIn(null));
        RecyclerView im = room.findViewById(R.id.recycleview_im);
        // A room message item with a null message for the current room; showing it must not
        // prevent its row from being created.
        room.onMessageEvent(new RoomItems.RoomMessageItem(((RealRoomInfoCreatedInfo) room.getIntent().getSerializableExtra("_key_real_room_info")).roomId, null));
        host.step();
        // The last adapter position must have a bound view holder, proving the row was laid out.
        assertNotNull("the row shows", im.findViewHolderForAdapterPosition(im.getAdapter().getItemCount() - 1));
    }

    @Test
    public void quitAsksFirstThenLeavesTheGame() throws Exception {
        Home2Activity home = startLoggedIn(null);
        UserRoomAudioActivity room = enterRoom(host, home);
        room.onBackPressed();
        // The negative button cancels the quit prompt opened by back.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        host.step();
        assertFalse("cancel stays", room.isFinishing());

        room.onClickMore(null);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview_content)).performItemClick(null, 1, 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.step();
        assertTrue(room.isFinishing());
        assertSame(home, host.top());
        GameTest.match(host, home);
        // A new match only leads to the prepare page if the previous game was really left.
        assertNotNull("out of the game: a new match is taken", host.waitFor(UserPrepareActivity.class, 15000));
    }

    @Test
    public void runningOutOfLivesEndsTheGameInTheSettlementRanks() throws Exception {
        UserRoomAudioActivity room = enterRoom(host, startLoggedIn(null));
        for (int r = 0; r < 3; r++) {
            grab(room, r);
            // Each missed round costs a life: r = 0 expects 2 lives left, r = 1 expects 1, r = 2
            // expects 0; the copy keeps the value effectively final for the lambda.
            int left = 2 - r;
            events.await(host, RealRoomLifeCountInfo.class, e -> me().equals(e.userId) && e.lifeCount == left, 20000);
        }
        assertTrue(host.runUntil(() -> "0".equals(text(room, R.id.tv_life_count)), 5000));
        // With no lives the heart icon switches to the broken heart resource.
        assertEquals(R.mipmap.icon_lifecount_heart_break,
                shadowOf(((ImageView) room.findViewById(R.id.iv_life_heart)).getDrawable()).getCreatedFromResId());

        RoomSettlementActivity settle = host.waitFor(RoomSettlementActivity.class, 15000);
        assertNotNull("the game ends in the settlement", settle);
        assertTrue(room.isFinishing());
        RecyclerView ranks = settle.findViewById(R.id.recycle_settle_rank);
        assertTrue("ranks", host.runUntil(() -> ranks.getChildCount() == 3, 10000));
        // The latest settlement event is the reference for the result tip, the ranks and the share
        // link.
        RealRoomSettlementResult result = events.last(RealRoomSettlementResult.class, e -> true);
        assertEquals(result.resultTip, text(settle, R.id.tv_settle_result));
        assertEquals("with no life left I rank last", "3", ((TextView) ranks.getChildAt(2).findViewById(R.id.tv_rank)).getText().toString());
        // The settlement's third user is this player, matching the third row ranked "3"; no follow
        // button is shown on one's own row.
        assertEquals(me(), result.users.get(2).id);
        assertEquals(View.INVISIBLE, ranks.getChildAt(2).findViewById(R.id.iv_add).getVisibility());

        ranks.getChildAt(0).findViewById(R.id.iv_add).performClick();
        // Following the winner from the ranks must set isFollow on the settlement data and hide
        // the button of the rebound row.
        assertTrue("follow from the ranks", host.runUntil(() -> result.users.get(0).isFollow == 1
                && ranks.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_add).getVisibility() == View.INVISIBLE, 10000));

        settle.findViewById(R.id.tv_settle_share).performClick();
        host.step();
        // The first item of the share choice leads to the system chooser, whose wrapped intent
        // must carry the share link as its text.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult sheet = shadowOf(settle).peekNextStartedActivityForResult();
        assertEquals(result.shareUrl, ((Intent) sheet.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        host.step();
        // Delivering RESULT_OK for the chooser's request code makes the settlement report the
        // share and toast its success string.
        shadowOf(settle).callOnActivityResult(sheet.requestCode, Activity.RESULT_OK, null);
        assertTrue("the share is reported",
                host.runUntil(() -> settle.getString(R.string.share_success).equals(ShadowToast.getTextOfLatestToast()), 10000));
    }
}
