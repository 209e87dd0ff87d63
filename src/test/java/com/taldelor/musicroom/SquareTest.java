/*
 * Exercises the square tab: LeadListFragment2 with its LeadListAdapter and LeadListPresenterImp,
 * CAudioEngine playback and caching, the banners, voting with picks, and sharing. openSquare finds
 * the fragment Home2Activity already holds, waits for its first load, then shows the tab and waits
 * for the refresh that this starts. Adapter position 0 is the banner header, so row adds 1 to a
 * data index. The presenter tests hand LeadListPresenterImp a proxy LeadListView that logs each
 * call as a string, so they compare call logs. growSquarePastOnePage posts two extra recordings so
 * the square holds more than one page of 10.
 */
package com.taldelor.musicroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.taldelor.component.widget.BotView;
import com.taldelor.musicroom.activity.Home2Activity;
import com.taldelor.musicroom.activity.RankListAct;
import com.taldelor.musicroom.activity.SingleSongRankAct;
import com.taldelor.musicroom.activity.SpalshActivity;
import com.taldelor.musicroom.activity.UserProfileAct;
import com.taldelor.musicroom.activity.WebActivity;
import com.taldelor.musicroom.adapter.LeadListAdapter;
import com.taldelor.musicroom.bean.SquareSongBean;
import com.taldelor.musicroom.fragment.LeadListFragment2;
import com.taldelor.musicroom.presenter.LeadListPresenterImp;
import com.taldelor.musicroom.view.LeadListView;
import com.taldelor.musicroom.widget.dialog.PickRuleDialog;
import com.taldelor.util.MD5;
import com.weldera.libaudio.CAudioEngine;
import com.weldera.libaudio.MyVoiceLineView;
import com.youth.banner.Banner;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs 6, 7 and 32: the lead-sing square with its presenter and playback, the web page, sharing. */
@Config(qualifiers = "h2000dp") // a tall screen: the banner and a few rows fit at once
public class SquareTest extends AppTest {

    @Test
    public void squarePagesThroughTheRecordings() throws Exception {
        // Two extra recordings make sure a second page exists beyond the first 10.
        growSquarePastOnePage();
        LeadListFragment2 square = openSquare(startLoggedIn(null));
        assertTrue("the first page", host.runUntil(() -> data(square).size() == 10, 10000));
        assertTrue("scrolling to the end (again if a refresh ran) loads more", host.runUntil(() -> {
            // Scrolling up a little before scrolling far down makes the list reach its end anew on
            // each try. That lets load-more fire again after a refresh has reset the list.
            list(square).scrollBy(0, -200);
            list(square).scrollBy(0, 100000);
            return data(square).size() > 10;
        }, 10000));
        // If the count of distinct ids equals the size, no recording came twice.
        assertEquals("the next page, not the first again", data(square).size(), data(square).stream().mapToInt(b -> b.id).distinct().count());
    }

    @Test
    public void pickRulesShowOnceAndNotInALaterStart() throws Exception {
        Home2Activity home = startLoggedIn(null);
        openSquare(home);
        // Searches every dialog shown so far, keeping only a PickRuleDialog that is still showing.
        Dialog rules = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof PickRuleDialog && d.isShowing()).findFirst().orElse(null);
        assertNotNull("shown the first time", rules);
        rules.findViewById(R.id.btn_determine).performClick();
        // The old home is finished and the app relaunched from the splash screen. The long wait
        // covers the splash before the new Home2Activity appears.
        home.finish();
        host.step();
        host.launch(SpalshActivity.class);
        openSquare(host.waitFor(Home2Activity.class, 30000));
        assertFalse("not again", ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof PickRuleDialog && d.isShowing()));
    }

    @Test
    public void votesUseUpThePicksAndASharedLinkEarnsOneADay() throws Exception {
        Home2Activity home = startLoggedIn(null);
        LeadListFragment2 square = openSquare(home);
        TextView picks = square.getView().findViewById(R.id.lead_list_mypick);
        // A newly logged-in user starts with 3 picks in lead_list_mypick.
        assertTrue(host.runUntil(() -> "3".equals(text(picks)), 10000));
        // The vote count is read before voting, so the row can be checked for exactly one more.
        int votes = data(square).get(0).votes;
        vote(square, 0);
        assertTrue("a vote lowers the picks", host.runUntil(() -> "2".equals(text(picks)), 10000));
        assertEquals("and raises the count", String.valueOf(votes + 1), text(row(square, 0).findViewById(R.id.item_lead_pick)));
        vote(square, 1);
        assertTrue(host.runUntil(() -> "1".equals(text(picks)), 10000));
        vote(square, 2);
        assertTrue(host.runUntil(() -> "0".equals(text(picks)), 10000));

        vote(square, 3);
        // With no picks left, the vote opens the "noPick" child fragment instead of voting.
        Fragment dialog = square.getChildFragmentManager().findFragmentByTag("noPick");
        assertNotNull("with no picks left the share-for-a-pick dialog shows", dialog);
        // The dialog's button leads to the share board, and shareOnBoard checks that row 3's
        // shareUrl is the link sent.
        dialog.getView().findViewById(R.id.dialog_simple_btn).performClick();
        shareOnBoard(home, data(square).get(3).shareUrl);
        assertTrue("the share earns a pick", host.runUntil(() -> "1".equals(text(picks)), 10000));

        vote(square, 3);
        assertTrue(host.runUntil(() -> "0".equals(text(picks)), 10000));
        vote(square, 4);
        // The day's share is already used, so this vote only toasts have_shared.
        assertEquals("one share a day", home.getString(R.string.have_shared), ShadowToast.getTextOfLatestToast());
        assertNull("and no second dialog", square.getChildFragmentManager().findFragmentByTag("noPick"));
    }

    @Test
    public void recordingsAreCachedAndPlayOneAtATimeUntilTheirEnd() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Granting write storage lets CAudioEngine write its cache files.
        shadowOf((Application) app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LeadListFragment2 square = openSquare(startLoggedIn(null));
        for (int i = 0; i < 2; i++) {
            String url = data(square).get(i).recordUrl;
            // A cache file is named by the MD5 of its URL plus ".aac" under
            // CAudioEngine.getCachePath().
            File cached = new File(CAudioEngine.getCachePath(), MD5.encrypt(url) + ".aac");
            assertTrue("the rows' recordings are cached", host.runUntil(() -> cached.length() > 0, 10000));
            Uri file = FileProvider.getUriForFile(app, app.getPackageName() + ".colin.audio.FileProvider", cached);
            // The cached file's content URI plays with a 2000 ms duration and a 100 ms preparation
            // delay. The network URL throws instead, so playing from the net would end in
            // playError, which the last line rules out.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.toString()), new ShadowMediaPlayer.MediaInfo(2000, 100));
            ShadowMediaPlayer.addException(DataSource.toDataSource(url), new java.io.IOException("played from the net"));
        }
        View first = row(square, 0), second = row(square, 1);
        MyVoiceLineView firstWave = first.findViewById(R.id.item_lead_wlv), secondWave = second.findViewById(R.id.item_lead_wlv);
        first.findViewById(R.id.item_lead_duration).performClick();
        assertTrue(firstWave.getRunning());
        second.findViewById(R.id.item_lead_duration).performClick();
        // Starting row 1 stops row 0's wave, so only one recording plays at a time.
        assertFalse("the next recording stops the first", firstWave.getRunning());
        assertTrue(secondWave.getRunning());
        // After the 2000 ms duration the player completes and the wave stops.
        assertTrue("its wave stops when it ends", host.runUntil(() -> !secondWave.getRunning(), 10000));
        assertFalse(CAudioEngine.getInstance().isPlaying(data(square).get(1).recordUrl));
        assertNotEquals("the cached files play", app.getString(R.string.playError), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRecordingWhoseDownloadBreaksOffIsNotTakenAsCached() throws Exception {
        // Port 0 picks any free loopback port. The backlog of 1 serves the single download.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                try (Socket s = server.accept()) {
                    s.getInputStream().read(new byte[4096]);
                    // The header promises 4096 bytes but only 4 follow before the socket closes,
                    // so the download breaks off.
                    s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 4096\r\n\r\nhalf".getBytes());
                } catch (IOException ignored) {
                }
            }).start();
            String url = "http://127.0.0.1:" + server.getLocalPort() + "/broken.aac";
            CAudioEngine.getInstance().preload(url);
            File cached = new File(CAudioEngine.getCachePath(), MD5.encrypt(url) + ".aac");
            // runUntil must give up after 2 s without the cache file ever existing.
            assertFalse(host.runUntil(cached::exists, 2000));
        }
    }

    @Test
    public void bannersOpenTheWebPageOrTheirInAppPage() throws Exception {
        Home2Activity home = startLoggedIn(null);
        LeadListFragment2 square = openSquare(home);
        // substring(4) drops the "200 " status prefix that Host.http puts before the body.
        JSONArray banners = JSON.parseObject(Host.http("/ms/api/index/homeData").substring(4)).getJSONObject("data").getJSONArray("bannerList");
        Banner banner = ((LeadListAdapter) list(square).getAdapter()).getHeaderLayout().findViewById(R.id.lead_banner);
        // Banner pages are laid out asynchronously. Once page 1 exists, both pages used below can
        // be found.
        assertTrue(host.runUntil(() -> bannerPage(banner, 1) != null, 10000));

        bannerPage(banner, 0).performClick();
        WebActivity web = host.waitFor(WebActivity.class, 10000);
        assertNotNull("an http banner opens the web page", web);
        assertEquals(banners.getJSONObject(0).getString("title"), text(web.findViewById(R.id.web_title)));
        // The web page loads the banner's scheme URL and shows its title.
        assertEquals(banners.getJSONObject(0).getString("scheme"), shadowOf((WebView) web.findViewById(R.id.web_webView)).getLastLoadedUrl());
        web.findViewById(R.id.web_back).performClick();
        assertSame(home, host.waitFor(Home2Activity.class, 5000));

        String inApp = banners.getJSONObject(1).getString("scheme");
        bannerPage(banner, 1).performClick();
        // The second banner's scheme decides the expected screen: a user_detail page opens the
        // profile, anything else the rank list.
        Class<? extends Activity> page = inApp.contains("/page/user_detail") ? UserProfileAct.class : RankListAct.class;
        assertNotNull("an in-app banner opens its page", host.waitFor(page, 10000));
    }

    @Test
    public void aRowOpensItsSingersProfileTheShareSheetAndItsSongsRank() throws Exception {
        Home2Activity home = startLoggedIn(null);
        LeadListFragment2 square = openSquare(home);
        View avatar = row(square, 0).findViewById(R.id.item_lead_avatar);
        SquareSongBean first = data(square).get(0);
        avatar.performClick();
        UserProfileAct profile = host.waitFor(UserProfileAct.class, 10000);
        // The profile is opened for the avatar's user, passed in the _key_user_id extra.
        assertEquals(first.user.id, String.valueOf(profile.getIntent().getExtras().get("_key_user_id")));
        host.back();
        row(square, 1).findViewById(R.id.item_lead_share).performClick();
        shareOnBoard(home, data(square).get(1).shareUrl);
        assertEquals(home.getString(R.string.share_success), ShadowToast.getTextOfLatestToast());

        View row = row(square, 0);
        // The row and its bean are read again after returning from other screens, so both match
        // the list as it now stands.
        first = data(square).get(0);
        row.performClick();
        SingleSongRankAct rank = host.waitFor(SingleSongRankAct.class, 10000);
        // The rank page receives the row's count in the _key_single_song_count extra.
        assertEquals(String.valueOf(first.count), String.valueOf(rank.getIntent().getExtras().get("_key_single_song_count")));
    }

    @Test
    public void presenterSetsPageOneAndAddsLaterPagesUntilAShortOne() throws Exception {
        growSquarePastOnePage();
        List<String> calls = new ArrayList<>();
        LeadListPresenterImp presenter = new LeadListPresenterImp(recorder(calls));
        // For page 1, lists are logged by size: 10 recordings and 2 banners.
        presenter.loadData(1);
        assertTrue(host.runUntil(() -> calls.contains("setList 10") && calls.contains("setBanner 2"), 10000));
        // A page of a full 10 does not end the paging.
        assertFalse("a full page is not the last", calls.contains("noMoreData"));

        calls.clear();
        // Page 1000 lies past the end. Its empty page is added with size 0 and ends the paging.
        presenter.loadData(1000);
        assertTrue("an empty page ends the paging", host.runUntil(() -> calls.contains("noMoreData"), 10000));
        assertTrue(calls.contains("loadMoreSuccess 0"));
    }

    @Test
    public void presenterAsksForNoPickWithoutPicksAndHandsBackTheServersAnswer() throws Exception {
        saveSessionOfNewUser();
        // The first lyric in the list gives a real id to vote on.
        int id = JSON.parseObject(Host.http("/ms/api/recordPost/getLyricList?pageNum=1").substring(4))
                .getJSONArray("data").getJSONObject(0).getIntValue("id");
        List<String> calls = new ArrayList<>();
        LeadListPresenterImp presenter = new LeadListPresenterImp(recorder(calls));
        // The third argument comes back first in each logged call; the fourth is the picks left.
        // With 0 picks this only logs showNoPick 4. With true, nothing is sent. With 3 picks the
        // vote succeeds and reports 3 - 1 = 2 left.
        presenter.sendPick(id, false, 4, 0);
        presenter.sendPick(id, true, 3, 3);
        presenter.sendPick(id, false, 2, 3);
        assertTrue(host.runUntil(() -> calls.size() >= 2, 10000));
        assertEquals("pick zero asks to share; a picked row sends nothing; a vote gives the picks left",
                Arrays.asList("showNoPick 4", "picked 2 true 2"), calls);

        calls.clear();
        // The same user voting on the same lyric again is refused. The picks stay at 2, and the
        // error message "already picked" is logged.
        presenter.sendPick(id, false, 2, 2);
        assertTrue(host.runUntil(() -> calls.size() >= 2, 10000));
        assertEquals("a refused vote keeps the picks", Arrays.asList("picked 2 false 2", "showNetErrorMsg already picked"), calls);
    }

    /** A view that writes down the presenter's calls: name and arguments (lists by size). */
    private static LeadListView recorder(List<String> calls) {
        return (LeadListView) Proxy.newProxyInstance(LeadListView.class.getClassLoader(), new Class<?>[]{LeadListView.class}, (p, m, args) -> {
            // The presenter needs a context and a net key, so these two answer instead of being
            // logged.
            if (m.getName().equals("getContext")) return RuntimeEnvironment.getApplication();
            if (m.getName().equals("getNetKey")) return "SquareTest";
            StringBuilder call = new StringBuilder(m.getName());
            for (Object a : args == null ? new Object[0] : args)
                call.append(' ').append(a instanceof List ? ((List<?>) a).size() : a instanceof Throwable ? ((Throwable) a).getMessage() : a);
            calls.add(call.toString());
            // Every logged method returns null, so the presenter must not depend on a return value
            // from them.
            return null;
        });
    }

    /** Shows the square once its first load is in; waits for the refresh that showing it starts. */
    private LeadListFragment2 openSquare(Home2Activity home) {
        LeadListFragment2 square = null;
        // The fragment is already attached to home before its tab is shown, so it is found among
        // the manager's fragments.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) if (f instanceof LeadListFragment2) square = (LeadListFragment2) f;
        // An effectively final copy, so the lambdas below can use it.
        LeadListFragment2 s = square;
        assertTrue("the square lists recordings", host.runUntil(() -> data(s).size() >= 5, 10000));
        int[] refreshed = {0};
        // Counting onChanged notifications reveals the refresh that showing the tab starts.
        list(s).getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override public void onChanged() { refreshed[0]++; }
        });
        ((BotView) home.findViewById(R.id.home_bot)).getChildAt(1).performClick();
        // More than 3 children means rows beyond the banner header are laid out.
        assertTrue("showing it refreshes it", host.runUntil(() -> refreshed[0] > 0 && list(s).getChildCount() > 3, 10000));
        return s;
    }

    private static RecyclerView list(LeadListFragment2 square) {
        return square.getView().findViewById(R.id.lead_list_recycler);
    }

    private static List<SquareSongBean> data(LeadListFragment2 square) {
        return ((LeadListAdapter) list(square).getAdapter()).getData();
    }

    /** A recording's row (below the banner header), scrolled into view if needed. */
    private View row(LeadListFragment2 square, int position) {
        // Position + 1 skips the banner header.
        RecyclerView.ViewHolder holder = list(square).findViewHolderForAdapterPosition(position + 1);
        if (holder == null) {
            list(square).scrollToPosition(position + 1);
            // One step lets the list lay out the row it scrolled to.
            host.step();
            holder = list(square).findViewHolderForAdapterPosition(position + 1);
        }
        return holder.itemView;
    }

    /** A tap on a row's vote, after the pause the double-tap guard wants. */
    private void vote(LeadListFragment2 square, int position) {
        // Advancing the main looper clock by 600 ms gets past the guard that ignores quick
        // repeated taps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        row(square, position).findViewById(R.id.item_lead_pick).performClick();
        host.step();
    }

    /** Picks a platform on the share board; the share sheet gets the link and returns. */
    private void shareOnBoard(Home2Activity home, String url) {
        host.step();
        AlertDialog board = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("the share board shows", board);
        // Choosing the first platform starts the share sheet for a result.
        shadowOf(board).clickOnItem(0);
        ShadowActivity.IntentForResult sheet = shadowOf(home).peekNextStartedActivityForResult();
        // The share sheet is a chooser, and the link travels in the EXTRA_TEXT of the intent it
        // wraps.
        assertEquals("the link goes to the share sheet", url, ((Intent) sheet.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        host.step();
        // A RESULT_OK result is reported back, as after a finished share, so the app can grant its
        // reward.
        shadowOf(home).callOnActivityResult(sheet.requestCode, Activity.RESULT_OK, null);
        host.step();
    }

    private static View bannerPage(Banner banner, int position) {
        ViewPager pager = (ViewPager) banner.getChildAt(0);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // ViewPager.LayoutParams keeps the adapter position in a field that is read by
            // reflection. null means that page is not laid out yet.
            if ((int) ReflectionHelpers.getField(page.getLayoutParams(), "position") == position) return page;
        }
        return null;
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** Another user sings two parts unsung in the seed data: the square gets a second page. */
    private static void growSquarePastOnePage() throws Exception {
        // A fresh openId makes a new singer, who has sung none of the seeded parts.
        String token = JSON.parseObject(Host.post("/ms/api/user/registerWithPlatform",
                "platform=instagram&openId=singer" + System.nanoTime())).getString("data");
        for (int lyricId : new int[]{2, 4}) {
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://127.0.0.1:"
                    + StandInServerProcess.HTTP_PORT + "/ms/api/recordPost/uploadRecord?persitent=5&recordUrl=" + SongsTest.takeUrl() + "&lyricId=" + lyricId).openConnection();
            c.setRequestMethod("POST");
            c.setRequestProperty("x-access-token", token);
            // The first line of the answer must carry code 200, or the setup fails here.
            assertTrue(new java.util.Scanner(c.getInputStream()).nextLine().contains("\"code\":200"));
        }
    }
}
