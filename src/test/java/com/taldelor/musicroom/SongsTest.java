/*
 * Drives the lead-sing screens end to end under Robolectric against the local server on
 * StandInServerProcess.HTTP_PORT. Each test starts logged in, moves through the app by tapping
 * real views, and waits with host.runUntil or host.waitFor until the asynchronous loads reach the
 * adapters. The static helpers data, row, text and toast read what a user would see:
 * BaseQuickAdapter data, laid-out rows and the latest toast. newUser and api call the server
 * directly, so a test can seed data as a second user before the app reads it. The tests rely on
 * the server already knowing songs such as "Auld Lang Syne" and "Twinkle, Twinkle, Little Star".
 */
package com.taldelor.musicroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.taldelor.musicroom.activity.ContainerActivity;
import com.taldelor.musicroom.activity.Home2Activity;
import com.taldelor.musicroom.activity.LeadSearchAct;
import com.taldelor.musicroom.activity.LeadSingCreateAct;
import com.taldelor.musicroom.activity.LeadSingRecommendAct;
import com.taldelor.musicroom.activity.SongPartListAct;
import com.taldelor.musicroom.bean.SongBean;
import com.taldelor.musicroom.bean.SquareSongBean;
import com.taldelor.musicroom.repository.UserModule;
import com.taldelor.musicroom.router.TRouter;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Scanner;
import java.util.function.Predicate;

/** Jobs 8-11: lead-sing recommend, search → lyric parts → create, upload a lyric, record and upload a part. */
public class SongsTest extends AppTest {
    /**
     * Route prefix for TRouter. Appending a page name such as "lead_sing_lyrics_part" opens that
     * screen directly, without going through search.
     */
    static final String PAGE = "meetmusic://com.taldelor.meetmusic/page/";

    @Test
    public void centreButtonOpensRecommendedPartsThatOpenCreateAndTheWayToSearch() throws Exception {
        LeadSingRecommendAct recommend = openRecommend(startLoggedIn(null));
        assertNotNull("the centre button opens the recommend page", recommend);
        RecyclerView list = recommend.findViewById(R.id.lead_recommend_list);
        // The list fills asynchronously, so get(0) on the next line only runs once at least one
        // item has arrived.
        assertTrue("recommended parts", host.runUntil(() -> data(list).size() > 0, 10000));
        SongBean first = (SongBean) data(list).get(0);
        row(host, list, 0).performClick();
        LeadSingCreateAct create = host.waitFor(LeadSingCreateAct.class, 5000);
        // The create page shows the tapped item's lyric0. That proves the clicked part was passed
        // on, not a fixed one.
        assertEquals(first.lyric0, text(create, R.id.lead_create_lyric1));
        host.back();
        // assertSame checks that back returns to the same recommend instance rather than a freshly
        // created one.
        assertSame(recommend, host.waitFor(LeadSingRecommendAct.class, 5000));
        recommend.findViewById(R.id.lead_recommend_search).performClick();
        assertNotNull(host.waitFor(LeadSearchAct.class, 5000));
    }

    @Test
    public void searchListsTheSongHighlightedAndItsUnsungPartOpensCreate() throws Exception {
        LeadSearchAct search = openSearch(startLoggedIn(null));
        RecyclerView list = search.findViewById(R.id.lead_search_list);
        ((EditText) search.findViewById(R.id.lead_search_edit)).setText("auld");
        // Waiting for exactly one result also waits out any list shown before the search ran.
        assertTrue(host.runUntil(() -> data(list).size() == 1, 10000));
        TextView item = row(host, list, 0).findViewById(R.id.item_search_song_tv);
        assertEquals("Auld Lang Syne - Robert Burns", item.getText().toString());
        Spanned shown = (Spanned) item.getText();
        ForegroundColorSpan[] spans = shown.getSpans(0, item.length(), ForegroundColorSpan.class);
        // The first colour span must end at offset 4, the length of the typed key "auld". So only
        // the leading "Auld" of the title is coloured.
        assertTrue("the key is highlighted", spans.length > 0 && shown.getSpanEnd(spans[0]) == 4);

        row(host, list, 0).performClick();
        SongPartListAct parts = host.waitFor(SongPartListAct.class, 5000);
        RecyclerView partList = parts.findViewById(R.id.lead_part_list);
        assertTrue(host.runUntil(() -> data(partList).size() >= 2, 10000));
        row(host, partList, 0).performClick();
        LeadSingCreateAct create = host.waitFor(LeadSingCreateAct.class, 5000);
        // The first part of this song is unsung, so tapping it opens create with that part's
        // lyric.
        assertEquals("Should auld acquaintance be forgot", text(create, R.id.lead_create_lyric1));
    }

    @Test
    public void sungPartShowsTheTipInsteadOfCreate() throws Exception {
        Home2Activity home = startLoggedIn("2");
        // The route extras give the song name and artist, so the part list opens without a search.
        TRouter.Companion.create(PAGE + "lead_sing_lyrics_part").put("_key_lyrics_song_name", "Twinkle, Twinkle, Little Star")
                .put("_key_lyrics_song_artist", "Jane Taylor").open(home);
        SongPartListAct parts = host.waitFor(SongPartListAct.class, 5000);
        RecyclerView list = parts.findViewById(R.id.lead_part_list);
        assertTrue(host.runUntil(() -> data(list).size() >= 2, 10000));
        // Under this login the first part already reads as sung in its state text.
        assertEquals(parts.getString(R.string.lead_part_sung), text(row(host, list, 0), R.id.item_lyrics_part_state));
        row(host, list, 0).performClick();
        // A sung part answers a tap with the "sang" toast only. The next line proves no other
        // screen came on top.
        assertTrue(host.runUntil(() -> parts.getString(R.string.sang).equals(toast()), 5000));
        assertSame(parts, host.top());
    }

    @Test
    public void nonsenseSearchShowsTheUploadWhichRefusesEachEmptyFieldThenStoresAllFour() throws Exception {
        LeadSearchAct search = openSearch(startLoggedIn(null));
        RecyclerView list = search.findViewById(R.id.lead_search_list);
        EditText edit = search.findViewById(R.id.lead_search_edit);
        // The upload button lives in the adapter's empty view. It is fetched once here, and
        // isShown then tells whether that empty view is on screen.
        View upload = ((BaseQuickAdapter<?, ?>) list.getAdapter()).getEmptyView().findViewById(R.id.empty_btn_up);
        edit.setText("jingle");
        // A real search first shows one hit with the button hidden. This sets the contrast for the
        // nonsense search that follows.
        assertTrue(host.runUntil(() -> data(list).size() == 1 && !upload.isShown(), 10000));
        // The nanoTime suffix makes the title unique across runs. A search for it is empty before
        // the upload and finds exactly one song afterwards.
        String title = "Qxzv " + System.nanoTime();
        edit.setText(title);
        assertTrue("the upload button replaces the list", host.runUntil(() -> data(list).isEmpty() && upload.isShown(), 10000));
        upload.performClick();
        ContainerActivity container = host.waitFor(ContainerActivity.class, 5000);
        assertEquals(container.getString(R.string.upLoadLyric), text(container, R.id.contacts_title));
        // The form's button appears only some time after the container opens, so the test waits
        // for it before clicking.
        assertTrue(host.runUntil(() -> container.findViewById(R.id.upload_lyric_btn) != null, 5000));

        // These three arrays are parallel, in the order the form checks its fields: fields[i] is
        // filled with values[i] once prompts[i] has been shown.
        int[] fields = {R.id.upload_lyric_edt_singer_name, R.id.upload_lyric_edt_song_name, R.id.upload_lyric_edt_lyric1, R.id.upload_lyric_edt_lyric2};
        int[] prompts = {R.string.input_singer_name, R.string.input_song_name, R.string.input_lyric1, R.string.input_lyric2};
        String[] values = {"Tester Band", title, "Hush now", "Close your eyes"};
        // In round i, fields 0..i-1 are filled, so the click must be refused with prompts[i]. For
        // example, in round 0 everything is empty and the toast is input_singer_name. The field is
        // filled only after the refusal.
        for (int i = 0; i < 4; i++) {
            container.findViewById(R.id.upload_lyric_btn).performClick();
            String prompt = container.getString(prompts[i]);
            assertTrue(prompt, host.runUntil(() -> prompt.equals(toast()), 5000));
            assertSame("refused", container, host.top());
            ((EditText) container.findViewById(fields[i])).setText(values[i]);
        }
        container.findViewById(R.id.upload_lyric_btn).performClick();
        // With all four filled, the upload succeeds, the container closes and the same search
        // instance is on top again.
        assertSame(search, host.waitFor(LeadSearchAct.class, 10000));
        assertTrue(host.runUntil(() -> search.getString(R.string.success).equals(toast()), 5000));

        // Setting the title again runs the search anew, now that the lyric is stored.
        edit.setText(title);
        assertTrue("stored", host.runUntil(() -> data(list).size() == 1, 10000));
        // A search row shows "title - artist".
        assertEquals(title + " - Tester Band", text(row(host, list, 0), R.id.item_search_song_tv));
    }

    @Test
    public void partOpensCreateWhoseRecordingIsUploadedAndShowsInTheSquare() throws Exception {
        // The title has no spaces because newLyric puts it into the query without encoding.
        String title = "Carol" + System.nanoTime();
        // The lyric is uploaded by another user, so the logged-in user has not sung it and its
        // only part is open to them.
        int lyricId = newLyric(title);
        Home2Activity home = startLoggedIn(null);
        TRouter.Companion.create(PAGE + "lead_sing_lyrics_part").put("_key_lyrics_song_name", title).open(home);
        SongPartListAct parts = host.waitFor(SongPartListAct.class, 5000);
        RecyclerView partList = parts.findViewById(R.id.lead_part_list);
        assertTrue(host.runUntil(() -> data(partList).size() == 1, 10000));
        row(host, partList, 0).performClick();
        LeadSingCreateAct create = host.waitFor(LeadSingCreateAct.class, 5000);

        // Uploading before any recording is refused with lead_create_no_record.
        create.findViewById(R.id.lead_create_upload).performClick();
        assertTrue("nothing recorded yet", host.runUntil(() -> create.getString(R.string.lead_create_no_record).equals(toast()), 5000));
        TextView record = create.findViewById(R.id.lead_create_record);
        record.performClick();
        // While recording, the record button shows the stop label.
        assertEquals(create.getString(R.string.lead_create_stop), record.getText().toString());
        // The expected clock text after one second, formatted from the same string resource with
        // 1L.
        String oneSecond = create.getString(R.string.lead_create_time, 1L);
        assertTrue("the clock runs", host.runUntil(() -> oneSecond.equals(text(create, R.id.lead_create_time)), 10000));
        record.performClick();
        String take = "take " + System.nanoTime(); // what the recorder wrote (Robolectric's MediaRecorder writes nothing)
        // The known bytes written to recordFile are what the final assertion expects to find in
        // the uploaded object.
        java.nio.file.Files.write(create.recordFile().toPath(), take.getBytes("UTF-8"));
        create.findViewById(R.id.lead_create_upload).performClick();
        // A successful upload closes create, so the same part list comes back on top.
        assertSame("create closes after the upload", parts, host.waitFor(SongPartListAct.class, 10000));

        host.back();
        host.waitFor(Home2Activity.class, 5000);
        String me = UserModule.INSTANCE.getId();
        // The new recording is matched by its lyric id and by the current user as the singer.
        int at = inSquare(host, home, s -> s.lyricVo.id == lyricId && me.equals(s.user.id));
        assertTrue("the recording shows in the square", at >= 0);
        String url = ((SquareSongBean) data(home.findViewById(R.id.lead_list_recycler)).get(at)).recordUrl;
        // The stored recording sits under a folder named for the uploading user's id.
        assertTrue(url, url.contains("/s3/example-bucket/record/" + me + "/"));
        // Host.http is given only the path from "/s3/" on. It answers with the status, then a
        // space, then the body, so "200 " + take means the object holds exactly the bytes written.
        assertEquals("its object holds the take", "200 " + take, Host.http(url.substring(url.indexOf("/s3/"))));
    }

    // ---------------------------------------------------------------- helpers

    /** Opens the square tab of home and waits for an item; returns its index, or -1. */
    static int inSquare(Host host, Home2Activity home, Predicate<SquareSongBean> wanted) {
        ((ViewGroup) home.findViewById(R.id.home_bot)).getChildAt(1).performClick();
        // Tapping child 1 of home_bot shows the square tab, whose list this reads.
        RecyclerView square = home.findViewById(R.id.lead_list_recycler);
        // A one-element array, because the lambda below cannot assign a local variable.
        int[] at = {-1};
        host.runUntil(() -> {
            // Scans from the last item down to the first. It stops at the highest index that
            // matches, or at -1 if none does.
            for (at[0] = data(square).size() - 1; at[0] >= 0 && !wanted.test((SquareSongBean) data(square).get(at[0])); at[0]--) ;
            return at[0] >= 0;
        }, 15000);
        return at[0];
    }

    /** The address of a take, as the app sends it with an upload: one of the stand-in's tunes, under an address of its own. */
    static String takeUrl() {
        // The nanoTime query gives each take its own address, even though every one points at the
        // same 1.wav.
        return "http://127.0.0.1:" + StandInServerProcess.HTTP_PORT + "/ms/static/record/1.wav?take=" + System.nanoTime();
    }

    /** A new lyric part (no spaces in the title) uploaded by another user; returns its id. */
    static int newLyric(String title) throws Exception {
        // "+" stands for a space in the query. The answer's data is parsed as the new lyric's int
        // id, so a non-numeric answer throws NumberFormatException.
        return Integer.parseInt(api(newUser("Writer"), "lyric/uploadLyric?artist=Tester&lyric0=Row+one&lyric1=Row+two&title=" + title));
    }

    private LeadSingRecommendAct openRecommend(Home2Activity home) {
        // Child 2 of home_bot is the centre button.
        View centre = ((ViewGroup) home.findViewById(R.id.home_bot)).getChildAt(2);
        host.runUntil(() -> {
            if (!(host.top() instanceof LeadSingRecommendAct)) centre.performClick(); // a no-op until the user info arrives
            return host.top() instanceof LeadSingRecommendAct;
        }, 15000);
        return host.waitFor(LeadSingRecommendAct.class, 1000);
    }

    private LeadSearchAct openSearch(Home2Activity home) {
        openRecommend(home).findViewById(R.id.lead_recommend_search).performClick();
        return host.waitFor(LeadSearchAct.class, 5000);
    }

    static List<?> data(RecyclerView list) {
        return ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData();
    }

    /** The laid-out row of the adapter's data item (headers skipped). */
    static View row(Host host, RecyclerView list, int index) {
        // Adapter positions count header rows first. For example, with one header, data index 0 is
        // adapter position 1.
        int position = index + ((BaseQuickAdapter<?, ?>) list.getAdapter()).getHeaderLayoutCount();
        // A view holder exists only for a laid-out row, so the list scrolls there and then waits
        // for the holder.
        list.scrollToPosition(position);
        assertTrue(host.runUntil(() -> list.findViewHolderForAdapterPosition(position) != null, 5000));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity screen, int id) {
        // Searches the whole window, so views outside the content frame are found too.
        return text(screen.getWindow().getDecorView(), id);
    }

    static String toast() {
        // When no toast has shown yet, String.valueOf yields the text "null", so comparisons never
        // receive a null.
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    /** Registers another user; returns its token. */
    static String newUser(String name) throws Exception {
        // A fresh openId from nanoTime makes every call a new account. The answer's data field is
        // that account's token.
        return JSON.parseObject(Host.post("/ms/api/user/registerWithPlatform",
                "platform=instagram&openId=s" + System.nanoTime() + "&nickName=" + name)).getString("data");
    }

    /** Calls the stand-in server's API as the user of the token; returns the answer's data. */
    static String api(String token, String pathAndQuery) throws Exception {
        URLConnection c = new URL("http://127.0.0.1:" + StandInServerProcess.HTTP_PORT + "/ms/api/" + pathAndQuery).openConnection();
        // The token in x-access-token decides which user the server acts for.
        c.setRequestProperty("x-access-token", token);
        // The "\\A" delimiter makes next() return the whole response body as one token.
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            JSONObject answer = JSON.parseObject(in.next());
            // A code other than 200 fails the test, with the server's msg as the message.
            assertEquals(answer.getString("msg"), 200, answer.getIntValue("code"));
            return answer.getString("data");
        }
    }
}
