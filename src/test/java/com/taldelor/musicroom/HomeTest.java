/*
 * Checks the home screen after a login on the local server: the four pages behind the bottom bar,
 * the centre button and its credit check, the microphone dialog, the category feed and the rules
 * guide. Each test starts through startLoggedIn, then steps Host so that clicks, page changes and
 * started screens take effect. Server data is fetched directly over HTTP to compare counts, ids
 * and names with what the lists show.
 */
package com.taldelor.musicroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.taldelor.component.widget.BotView;
import com.taldelor.component.widget.GuideView;
import com.taldelor.musicroom.activity.Home2Activity;
import com.taldelor.musicroom.activity.LeadSingRecommendAct;
import com.taldelor.musicroom.activity.RankListAct;
import com.taldelor.musicroom.activity.UserMatchingActivity;
import com.taldelor.musicroom.fragment.HomeFragment2;
import com.taldelor.musicroom.fragment.LeadListFragment2;
import com.taldelor.musicroom.fragment.MeFragment;
import com.taldelor.musicroom.fragment.MessageFragment;
import com.taldelor.musicroom.im.websocket.WebSocketServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Jobs 4 and 5: the home shell and the home feed. */
public class HomeTest extends AppTest {

    @Test
    public void homeShowsFourPagesAndTheBarSwitchesThem() throws Exception {
        Home2Activity home = startLoggedIn(null);
        ViewPager pager = home.findViewById(R.id.home_vp);
        BotView bar = home.findViewById(R.id.home_bot);
        Class<?>[] pages = {HomeFragment2.class, LeadListFragment2.class, MessageFragment.class, MeFragment.class};
        assertEquals(4, pager.getAdapter().getCount());
        // Compares the class at each index with pages, in order.
        for (int i = 0; i < 4; i++) assertSame(pages[i], ((FragmentPagerAdapter) pager.getAdapter()).getItem(i).getClass());
        // Page 0's icon is selected on start.
        assertTrue(item(bar, 0).isSelected());

        item(bar, 2).performClick();
        // The step lets the click's effect reach the pager.
        host.step();
        assertEquals("a tap on an icon shows its page", 2, pager.getCurrentItem());
        pager.setCurrentItem(3);
        host.step();
        assertTrue("the page selects its icon", item(bar, 3).isSelected());
        assertFalse(item(bar, 2).isSelected());

        // Host adds every service it starts during step to services, so this shows that home
        // started WebSocketServer.
        assertTrue("the socket service is started", host.services.stream().anyMatch(s -> s instanceof WebSocketServer));
        View bubble = home.findViewById(R.id.home_good_voice);
        assertEquals("the first-use bubble shows", View.VISIBLE, bubble.getVisibility());
        bar.getChildAt(2).performClick(); // the centre button
        assertEquals(View.GONE, bubble.getVisibility());
        assertNotNull("the centre button opens the recommend page", host.waitFor(LeadSingRecommendAct.class, 10000));
    }

    @Test
    public void centreButtonRefusesALowCreditUser() throws Exception {
        Home2Activity home = startLoggedIn("4"); // the stand-in server's Noah: credit 70
        ((BotView) home.findViewById(R.id.home_bot)).getChildAt(2).performClick();
        host.step();
        // After a step home is still on top, so the centre button opened nothing; the toast uses
        // its own view, whose toast_title holds the credit_low text.
        assertSame(home, host.top());
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.toast_title);
        assertEquals(home.getString(R.string.credit_low), toast.getText().toString());
    }

    @Test
    public void micDialogStaysUntilThePermissionIsGranted() throws Exception {
        Home2Activity home = startLoggedIn(null);
        // This class grants no permission before launch, so RECORD_AUDIO is missing and home shows
        // the dialog under the tag micDialog.
        DialogFragment mic = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("micDialog");
        assertNotNull("without RECORD_AUDIO the mic dialog shows", mic);
        assertFalse(mic.isCancelable());

        answerMicRequest(home, mic, PackageManager.PERMISSION_DENIED);
        assertTrue("a refusal keeps the dialog", mic.isAdded());
        // Both permissions are granted in the shadow application before the second answer, so any
        // check of the real grant state agrees with the results passed in.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        answerMicRequest(home, mic, PackageManager.PERMISSION_GRANTED);
        assertTrue("a grant closes it", host.runUntil(() -> !mic.isAdded(), 5000));
    }

    @Test
    public void feedListsTheServersCategoriesAndAMatchTapOpensQuickMatch() throws Exception {
        Home2Activity home = startLoggedIn(null);
        // The server's category lists for game types 2 and 15, which the special list and the star
        // list must match in count.
        JSONArray special = classifies(2), star = classifies(15);
        RecyclerView specialList = home.findViewById(R.id.recycleview_special_music);
        RecyclerView starList = home.findViewById(R.id.recycle_star);
        // Also waits for a laid-out child, since getChildAt(0) below needs a bound row and not
        // just the adapter's count.
        assertTrue(host.runUntil(() -> specialList.getAdapter().getItemCount() == special.size()
                && starList.getAdapter().getItemCount() == star.size() && specialList.getChildCount() > 0, 10000));
        assertEquals(special.getJSONObject(0).getString("name"),
                ((TextView) specialList.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
        // "Tester" is the nickName that saveSessionOfNewUser registers.
        assertEquals("Tester", ((TextView) home.findViewById(R.id.tv_name)).getText().toString());

        specialList.getChildAt(0).findViewById(R.id.tv_match).performClick();
        UserMatchingActivity match = host.waitFor(UserMatchingActivity.class, 10000);
        assertNotNull("a match tap opens quick match", match);
        // Compared as strings, so it does not matter whether the extra holds the id as a number or
        // as text.
        assertEquals(special.getJSONObject(0).getString("id"), String.valueOf(match.getIntent().getExtras().get("_key_classify_id")));
        assertEquals("the page names the tapped category", special.getJSONObject(0).getString("name"),
                ((TextView) match.findViewById(R.id.label_special_name)).getText().toString());
    }

    @Test
    public void leavingHomeBeforeTheGuideIsDueRaisesNothing() throws Exception {
        Home2Activity home = startLoggedIn(null);
        RecyclerView specialList = home.findViewById(R.id.recycleview_special_music);
        assertTrue(host.runUntil(() -> specialList.getAdapter().getItemCount() > 0, 10000));
        // Home closes as soon as the list has items, which is before the guide is due.
        home.finish();
        host.step();
        assertTrue(home.isDestroyed());
        // The result is ignored: the looper simply runs 1.5 s so that any delayed guide code meets
        // a destroyed screen, and the test passes if nothing throws.
        host.runUntil(() -> false, 1500); // past the guide's second
    }

    @Test
    public void rulesGuideShowsUntilTappedAndRanksOpenTheRankList() throws Exception {
        Home2Activity home = startLoggedIn(null);
        // The guide is a GuideView added straight to the window's decor view once the list has
        // loaded.
        assertTrue("the guide shows once the list is there", host.runUntil(() -> guide(home) != null, 10000));
        guide(home).performClick();
        host.step();
        assertNull(guide(home));
        home.findViewById(R.id.iv_ruler).performClick();
        host.step();
        // Tapping the rules icon after the guide was tapped must not add it again.
        assertNull("a tapped guide does not come back", guide(home));

        home.findViewById(R.id.iv_rank).performClick();
        assertNotNull(host.waitFor(RankListAct.class, 10000));
    }

    /** The bar: four icons, the centre button between the second and the third. */
    private static View item(BotView bar, int page) {
        // page 0 gives child 0, 1 gives 1, 2 gives 3 and 3 gives 4; child 2 is the centre button.
        return bar.getChildAt(page < 2 ? page : page + 1);
    }

    private static GuideView guide(Home2Activity home) {
        // Only the decor view's direct children are searched; the result is null when none is a
        // GuideView.
        ViewGroup decor = (ViewGroup) home.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof GuideView) return (GuideView) decor.getChildAt(i);
        }
        return null;
    }

    private static JSONArray classifies(int gameTypeId) throws Exception {
        // substring(4) drops the "200 " that Host.http puts before the body.
        String answer = Host.http("/ms/api/user/getSongClassifyList?gameTypeId=" + gameTypeId);
        return JSON.parseObject(answer.substring(4)).getJSONObject("data").getJSONArray("songClassifies");
    }

    /** Taps the dialog's button and answers the system's permission request. */
    private void answerMicRequest(Home2Activity home, DialogFragment mic, int answer) {
        mic.getView().findViewById(R.id.dialog_mic_btn).performClick();
        host.step();
        // Host keeps no permission state, so the request recorded on home's shadow is answered by
        // calling onRequestPermissionsResult by hand, with the same code and permissions and every
        // result set to answer.
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertNotNull("the button asks for the permission", request);
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, answer);
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        host.step();
    }
}
