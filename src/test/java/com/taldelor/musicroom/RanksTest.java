/*
 * Covers the single-song rank page and the rankings page, using data created on the server first.
 * newLyric makes a lyric, record uploads recordings to it for fresh users, and api votes with a
 * given token. openSongRank finds the lyric in Home's square list and opens its SingleSongRankAct,
 * whose pager holds the hot tab at index 0 and the new tab at index 1. page and list wait until a
 * tab's view exists, and item reads the SquareSongBean behind a row. Each lyric name carries
 * nanoTime, so a test sees only its own recordings.
 */
package com.taldelor.musicroom;

import static com.taldelor.musicroom.SongsTest.api;
import static com.taldelor.musicroom.SongsTest.data;
import static com.taldelor.musicroom.SongsTest.inSquare;
import static com.taldelor.musicroom.SongsTest.newLyric;
import static com.taldelor.musicroom.SongsTest.newUser;
import static com.taldelor.musicroom.SongsTest.row;
import static com.taldelor.musicroom.SongsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.taldelor.musicroom.activity.Home2Activity;
import com.taldelor.musicroom.activity.LeadSingCreateAct;
import com.taldelor.musicroom.activity.RankListAct;
import com.taldelor.musicroom.activity.SingleSongRankAct;
import com.taldelor.musicroom.activity.UserProfileAct;
import com.taldelor.musicroom.bean.RankItemBean;
import com.taldelor.musicroom.bean.RankTodayResoult;
import com.taldelor.musicroom.bean.SquareSongBean;
import com.taldelor.musicroom.repository.UserModule;
import com.weldera.libaudio.CAudioEngine;
import com.weldera.libaudio.MyVoiceLineView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.List;

/** Jobs 12 and 13: a song's rank (hot and new tabs, paging, play, vote, share, sing) and the rankings page. */
public class RanksTest extends AppTest {

    @Test
    public void squareItemOpensTheSongRankInHotAndNewOrderToPlayShareAndSing() throws Exception {
        int lyric = newLyric("Round" + System.nanoTime());
        // The first recording is uploaded before the second. One vote for the first, from a third
        // user, puts it first in hot order, while the newer second recording leads the new tab.
        int first = record(newUser("Anna"), lyric), second = record(newUser("Bert"), lyric);
        api(newUser("Cleo"), "recordPost/voteForRecord?recordId=" + first);
        SingleSongRankAct rank = openSongRank(startLoggedIn(null), lyric);
        RecyclerView hot = list(rank, 0), fresh = list(rank, 1);
        assertTrue(host.runUntil(() -> data(hot).size() == 2 && data(fresh).size() == 2, 10000));
        View head = page(rank, R.id.single_song_vp, 0).getView();
        // The header formats the singed string with the recording count, here "2".
        assertEquals(rank.getString(R.string.singed, "2"), text(head, R.id.head_lyric_count));
        assertEquals(first, item(hot, 0).id);
        assertEquals(second, item(fresh, 0).id);
        // The rank label follows hot order, so the top hot row reads "No.1".
        assertEquals("No.1", text(row(host, hot, 0), R.id.item_single_song_rank));
        assertEquals("the new tab keeps the hot rank", "No.2", text(row(host, fresh, 0), R.id.item_single_song_rank));

        String url = item(hot, 0).recordUrl;
        // Media info is registered for this URL so that the shadow player can prepare and play it,
        // with a 5000 ms duration.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(5000, 100));
        View duration = row(host, hot, 0).findViewById(R.id.item_single_song_duration);
        MyVoiceLineView wave = row(host, hot, 0).findViewById(R.id.item_single_song_wlv);
        duration.performClick();
        host.step();
        // Playing is checked both in the audio engine and in the row's wave animation.
        assertTrue("plays", CAudioEngine.getInstance().isPlaying(url) && wave.getRunning());
        duration.performClick();
        // A second tap on the same row toggles playback off, with no step needed in between.
        assertFalse("a second tap stops", CAudioEngine.getInstance().isPlaying(url) || wave.getRunning());

        row(host, hot, 0).findViewById(R.id.item_single_song_share).performClick();
        AlertDialog board = ShadowAlertDialog.getLatestAlertDialog();
        // Item 0 of the share board starts a chooser, and the intent inside it must carry the
        // record's shareUrl as EXTRA_TEXT.
        shadowOf(board).clickOnItem(0);
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(item(hot, 0).shareUrl, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        head.findViewById(R.id.head_lyric_btn).performClick();
        // The sing button opens LeadSingCreateAct with the lyric's first line and finishes the
        // rank page.
        assertEquals("Row one", text(host.waitFor(LeadSingCreateAct.class, 5000), R.id.lead_create_lyric1));
        assertTrue(rank.isFinishing());
    }

    @Test
    public void aRecordingThatFailsStopsItsWaveAndSaysSoOnce() throws Exception {
        int lyric = newLyric("Round" + System.nanoTime());
        record(newUser("Anna"), lyric);
        SingleSongRankAct rank = openSongRank(startLoggedIn(null), lyric);
        RecyclerView hot = list(rank, 0), fresh = list(rank, 1);
        assertTrue(host.runUntil(() -> data(hot).size() == 1 && data(fresh).size() == 1, 10000));
        // The new tab's row for the same recording is bound first, so two rows show it while only
        // one toast may appear.
        row(host, fresh, 0);
        // Preparing this URL in the shadow player now throws the IOException.
        ShadowMediaPlayer.addException(DataSource.toDataSource(item(hot, 0).recordUrl), new java.io.IOException("unreachable"));
        MyVoiceLineView wave = row(host, hot, 0).findViewById(R.id.item_single_song_wlv);
        // The toast count is taken before the click, so exactly one new toast can be checked.
        int toasts = ShadowToast.shownToastCount();
        row(host, hot, 0).findViewById(R.id.item_single_song_duration).performClick();
        assertTrue("its wave stops", host.runUntil(() -> !wave.getRunning(), 10000));
        // The step lets any further posted failure handling run before the toasts are counted.
        host.step();
        assertEquals("one failure, one toast", toasts + 1, ShadowToast.shownToastCount());
        assertEquals(rank.getString(R.string.playError), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void voteIsStoredAndWithoutPicksLeftTheNoPickDialogShows() throws Exception {
        int lyric = newLyric("Round" + System.nanoTime());
        String singer = newUser("Anna");
        // Four recordings come from one singer, and the current user then votes for two of them
        // through the API.
        int[] records = {record(singer, lyric), record(singer, lyric), record(singer, lyric), record(singer, lyric)};
        Home2Activity home = startLoggedIn(null);
        String me = UserModule.INSTANCE.getToken();
        api(me, "recordPost/voteForRecord?recordId=" + records[0]);
        api(me, "recordPost/voteForRecord?recordId=" + records[1]); // one pick left of three
        SingleSongRankAct rank = openSongRank(home, lyric);
        RecyclerView hot = list(rank, 0);
        assertTrue(host.runUntil(() -> data(hot).size() == 4, 10000));

        // Rows are found by record id, because hot order depends on votes.
        int third = indexOf(hot, records[2]);
        row(host, hot, third).findViewById(R.id.item_single_song_pick).performClick();
        // After the vote, the pick label shows the vote count "1".
        assertTrue(host.runUntil(() -> "1".equals(text(row(host, hot, third), R.id.item_single_song_pick)), 10000));
        // The type=1 list is read back with the voter's token to confirm the picked flag and one
        // vote on the server.
        String stored = api(me, "recordPost/getRecordList?type=1&lyricId=" + lyric);
        assertTrue(JSON.parseArray(stored, SquareSongBean.class).stream().anyMatch(r -> r.id == records[2] && r.picked && r.votes == 1));

        long clicked = SystemClock.elapsedRealtime();
        // The next tap must come more than 600 ms after the previous one, or the fast-click guard
        // would ignore it.
        host.runUntil(() -> SystemClock.elapsedRealtime() > clicked + 600, 10000); // past the fast-click guard
        int fourth = indexOf(hot, records[3]);
        row(host, hot, fourth).findViewById(R.id.item_single_song_pick).performClick();
        Fragment hotTab = page(rank, R.id.single_song_vp, 0);
        // With all three picks used, the tap shows a fragment tagged "noPick" in the hot tab's
        // child fragment manager, and the record stays unpicked.
        assertTrue("no picks left", host.runUntil(() -> hotTab.getChildFragmentManager().findFragmentByTag("noPick") != null, 5000));
        assertFalse(item(hot, fourth).picked);
    }

    @Test
    public void aFullPageLetsTheNextLoadAndAShortPageEndsTheList() throws Exception {
        int lyric = newLyric("Round" + System.nanoTime());
        String singer = newUser("Anna");
        // Ten recordings fill exactly one page. An eleventh, added after that page is shown, can
        // only arrive through load-more.
        for (int i = 0; i < 10; i++) record(singer, lyric);
        RecyclerView hot = list(openSongRank(startLoggedIn(null), lyric), 0);
        assertTrue(host.runUntil(() -> data(hot).size() == 10, 10000));
        record(singer, lyric);
        // Binding row 0 lays the list out before it is scrolled.
        row(host, hot, 0);
        // Scrolling far past the end reaches the last row, which triggers the next page load.
        hot.scrollBy(0, 100000);
        assertTrue("a full page lets the next one load", host.runUntil(() -> data(hot).size() == 11, 10000));

        // Ten more recordings exist on the server now, but the second page held only one item.
        // That short page ended the list, so scrolling loads nothing more.
        for (int i = 0; i < 10; i++) record(singer, lyric);
        host.step();
        hot.scrollBy(0, 100000);
        assertFalse("after a short page nothing more loads", host.runUntil(() -> data(hot).size() > 11, 3000));
    }

    @Test
    public void rankingsPageListsTheLeadAndTodayRanksAndAnAvatarOpensItsProfile() throws Exception {
        Home2Activity home = startLoggedIn(null);
        String me = UserModule.INSTANCE.getToken();
        List<RankItemBean> lead = JSON.parseArray(api(me, "recordPost/getRecordRankList"), RankItemBean.class);
        // The expected data is fetched straight from the server with the same token before the
        // page opens.
        RankTodayResoult today = JSON.parseObject(api(me, "recordPost/getScoreRankList"), RankTodayResoult.class);
        home.findViewById(R.id.iv_rank).performClick();
        RankListAct ranks = host.waitFor(RankListAct.class, 5000);

        RecyclerView leadList = page(ranks, R.id.rank_list_vp, 0).getView().findViewById(R.id.lead_rank_list);
        BaseQuickAdapter<?, ?> leadAdapter = (BaseQuickAdapter<?, ?>) leadList.getAdapter();
        // The header appears once the data arrives, and exactly one header is expected.
        assertTrue(host.runUntil(() -> leadAdapter.getHeaderLayoutCount() == 1, 10000));
        View top3 = leadAdapter.getHeaderLayout();
        int[] names = {R.id.head_rank_lead_title1, R.id.head_rank_lead_title2, R.id.head_rank_lead_title3};
        // The top three leaders fill the header, so the grid holds the rest: lead.size() - 3,
        // which needs at least three leaders.
        for (int i = 0; i < 3; i++) assertEquals(lead.get(i).user.nickName, text(top3, names[i]));
        assertEquals("" + lead.get(0).count, text(top3, R.id.head_rank_lead_count1));
        assertEquals("the rest in the grid", lead.size() - 3, data(leadList).size());

        View todayTab = page(ranks, R.id.rank_list_vp, 1).getView();
        BaseQuickAdapter<?, ?> todayAdapter = (BaseQuickAdapter<?, ?>) ((RecyclerView) todayTab.findViewById(R.id.today_rank_list)).getAdapter();
        assertTrue(host.runUntil(() -> todayAdapter.getHeaderLayoutCount() == 1, 10000));
        // The today tab's own row shows the current user's score and name.
        assertEquals("" + today.currentDayScore, text(todayTab, R.id.item_rank_today_score));
        assertEquals(UserModule.INSTANCE.getName(), text(todayTab, R.id.item_rank_today_name));
        assertEquals(today.recordRankList.get(0).user.nickName, text(todayAdapter.getHeaderLayout(), R.id.head_rank_today_name1));
        // The grid holds the entries after the first three, never fewer than zero: 7 entries give
        // 4, and 2 give 0.
        assertEquals(Math.max(0, today.recordRankList.size() - 3), todayAdapter.getData().size());

        // The leader's avatar background opens that user's profile, whose "_key_user_id" must
        // equal the leader's id.
        top3.findViewById(R.id.head_rank_lead_bg1).performClick();
        UserProfileAct profile = host.waitFor(UserProfileAct.class, 5000);
        assertEquals(lead.get(0).user.id, profile.getIntent().getStringExtra("_key_user_id"));
    }

    private static int record(String singer, int lyric) throws Exception {
        // The upload goes through the API, and the response body is parsed as the new recording's
        // id; a non-numeric answer throws here.
        return Integer.parseInt(api(singer, "recordPost/uploadRecord?persitent=12&recordUrl=" + SongsTest.takeUrl() + "&lyricId=" + lyric));
    }

    /** Home → the square tab → the lyric's item → its single-song rank. */
    private SingleSongRankAct openSongRank(Home2Activity home, int lyric) {
        // inSquare gives the position of the first square item whose lyric id matches, and a
        // negative value means the lyric is absent.
        int at = inSquare(host, home, s -> s.lyricVo.id == lyric);
        assertTrue("the lyric is in the square", at >= 0);
        row(host, home.findViewById(R.id.lead_list_recycler), at).performClick();
        return host.waitFor(SingleSongRankAct.class, 5000);
    }

    /** The fragment of a pager page, once its view is made. */
    private Fragment page(Activity act, int pagerId, int index) {
        // The fragment is taken from the pager's adapter at this position, and the method waits up
        // to 5 seconds for its view.
        Fragment f = ((FragmentPagerAdapter) ((ViewPager) act.findViewById(pagerId)).getAdapter()).getItem(index);
        assertTrue(host.runUntil(() -> f.getView() != null, 5000));
        return f;
    }

    private RecyclerView list(SingleSongRankAct rank, int index) {
        // Both tabs use the single_song_list id, so the tab index alone picks which list is
        // returned.
        return page(rank, R.id.single_song_vp, index).getView().findViewById(R.id.single_song_list);
    }

    private static SquareSongBean item(RecyclerView list, int index) {
        return (SquareSongBean) data(list).get(index);
    }

    private static int indexOf(RecyclerView list, int recordId) {
        for (int i = 0; i < data(list).size(); i++) if (item(list, i).id == recordId) return i;
        // A missing recording fails the test with its id named.
        throw new AssertionError("no recording " + recordId);
    }
}
