/*
 * Exercises the Me tab and the pages it opens, starting from a logged-in Home2Activity returned by
 * startLoggedIn. Each test clicks views, polls through host.runUntil or waitFor, and then checks
 * both the screen and the server. The me helper fetches user/findUserInfo with the current token
 * through SocialTest.api, so saved names, regions and avatars are read back from the server rather
 * than from the page. The find, click, tap and shown helpers locate views by their displayed text,
 * so region lists and dialogs can be driven without knowing row ids. DeviceImages is registered
 * under MediaStore.AUTHORITY so that the avatar picker sees exactly one picture, the file named in
 * its static path.
 */
package com.taldelor.musicroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.taldelor.component.widget.BotView;
import com.taldelor.musicroom.activity.ContactsAct;
import com.taldelor.musicroom.activity.EditActivity;
import com.taldelor.musicroom.activity.EditProfileAct;
import com.taldelor.musicroom.activity.Home2Activity;
import com.taldelor.musicroom.activity.Login2Activity;
import com.taldelor.musicroom.activity.MyCreditAct;
import com.taldelor.musicroom.activity.SelectRegionAct;
import com.taldelor.musicroom.activity.SettingActivity;
import com.taldelor.musicroom.activity.UserProfileAct;
import com.taldelor.musicroom.image.CompressCallback;
import com.taldelor.musicroom.image.ImageCompressor;
import com.taldelor.musicroom.repository.UserModule;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Jobs 14-17 and 22: the Me page, settings (log out), edit profile, my credit, the app upgrade. */
public class MeTest extends AppTest {

    @Test
    public void mePageOpensEachOfItsPagesAndMyCreditShowsItsGradeFromEighty() throws Exception {
        Home2Activity home = openMe();
        // The name appears only once the user info has loaded, so later clicks land on a filled
        // page.
        assertTrue(host.runUntil(() -> "Tester".equals(text(home, R.id.me_name)), 10000));
        // pages and buttons are parallel arrays: buttons[i] must open pages[i]. Both the avatar
        // and my lead open UserProfileAct.
        Class<?>[] pages = {UserProfileAct.class, EditProfileAct.class, MyCreditAct.class, SettingActivity.class, UserProfileAct.class};
        int[] buttons = {R.id.me_avatar, R.id.me_edit_profile, R.id.me_siv_credit, R.id.me_siv_setting, R.id.me_my_lead};
        for (int i = 0; i < pages.length; i++) {
            home.findViewById(buttons[i]).performClick();
            Activity page = host.waitFor(pages[i].asSubclass(Activity.class), 5000);
            assertNotNull(pages[i].getSimpleName(), page);
            // Index 2 is MyCreditAct, where a score of "80" must show the very_good grade string.
            if (i == 2) {
                assertEquals("80", text(page, R.id.my_credit_tv1));
                assertEquals(page.getString(R.string.very_good), text(page, R.id.my_credit_tv2));
            }
            // The last page, my lead, is left open with no back, so the profile checks below run
            // on it.
            if (i == 4) break;
            host.back();
            // After each back, Home must be on top again, which shows that every page closes
            // straight back to it.
            assertSame(home, host.top());
        }
        // My lead: my own profile, without follow and report; the fans count opens the contacts.
        UserProfileAct profile = (UserProfileAct) host.top();
        TextView info = profile.findViewById(R.id.user_profile_info);
        // The info text becomes Spanned only after the profile has loaded and its counts were made
        // clickable.
        assertTrue(host.runUntil(() -> info.getText() instanceof Spanned, 10000));
        assertEquals(View.GONE, profile.findViewById(R.id.user_profile_report).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.user_profile_follow).getVisibility());
        ((Spanned) info.getText()).getSpans(0, info.length(), ClickableSpan.class)[1].onClick(info);
        assertEquals(2, host.waitFor(ContactsAct.class, 5000).getIntent().getIntExtra("_key_contacts_index", -1));
    }

    @Test
    public void logOutClearsTheSessionAndReturnsToLogin() throws Exception {
        Home2Activity home = openMe();
        home.findViewById(R.id.me_siv_setting).performClick();
        host.waitFor(SettingActivity.class, 5000).findViewById(R.id.setting_logout).performClick();
        assertNotNull(host.waitFor(Login2Activity.class, 5000));
        // isFinishing shows that logging out closes the old Home instead of leaving it under the
        // login page.
        assertTrue("the home page closes", home.isFinishing());
        assertTrue(UserModule.INSTANCE.getToken().isEmpty());
    }

    @Test
    public void editProfileSavesTheNameAndTheRegionOnTheServer() throws Exception {
        EditProfileAct edit = openEditProfile();
        edit.findViewById(R.id.edit_profile_name_row).performClick();
        EditActivity input = host.waitFor(EditActivity.class, 5000);
        // EditActivity opens prefilled with the current name.
        assertEquals("Tester", text(input, R.id.edit_input));
        ((EditText) input.findViewById(R.id.edit_input)).setText("Renamed");
        // click finds the "done" text and climbs to its clickable ancestor before tapping.
        click(input, input.getString(R.string.done));
        assertTrue(host.runUntil(() -> "Renamed".equals(text(edit, R.id.edit_profile_name)), 10000));

        edit.findViewById(R.id.edit_profile_region_row).performClick();
        // The levels are tapped one after another (country, then province, then city), each once
        // it is shown.
        tap(host.waitFor(SelectRegionAct.class, 5000), "United Kingdom", "England", "London");
        // The saved address lists the city first, with " , " between the levels.
        String address = "London , England , United Kingdom";
        assertTrue(host.runUntil(() -> address.equals(text(edit, R.id.edit_profile_region)), 10000));
        // Both values are read back from the server's user info, not from the page.
        assertEquals("Renamed", me().getString("nickName"));
        assertEquals(address, me().getString("address"));
    }

    @Test
    public void blankNameSetsNoResultAndRegionBackDropsTheStaleChoice() throws Exception {
        EditProfileAct edit = openEditProfile();
        edit.findViewById(R.id.edit_profile_name_row).performClick();
        EditActivity input = host.waitFor(EditActivity.class, 5000);
        ((EditText) input.findViewById(R.id.edit_input)).setText("   ");
        // Three spaces count as blank, so the page toasts "not change" and stays on top instead of
        // returning a result.
        click(input, input.getString(R.string.done));
        host.step();
        assertEquals("not change", ShadowToast.getTextOfLatestToast());
        assertSame("a blank name keeps the page open", input, host.top());
        // Back closes the input without a result and returns to EditProfileAct.
        host.back();

        edit.findViewById(R.id.edit_profile_region_row).performClick();
        SelectRegionAct region = host.waitFor(SelectRegionAct.class, 5000);
        tap(region, "United States", "Texas");
        assertTrue(shown(region, "Austin"));
        // In SelectRegionAct, back steps up one level: from a state's cities to the provinces of
        // that country, then on to the countries.
        host.back();
        assertTrue("back shows the provinces again", shown(region, "California"));
        host.back();
        // A different country is now picked, and its provinces, such as Scotland, must show.
        tap(region, "United Kingdom");
        assertTrue(shown(region, "Scotland"));
        // Confirming at the province level saves the country alone. "United Kingdom" on the server
        // shows that the earlier Texas and Austin picks were dropped.
        click(region, region.getString(R.string.confirm));
        assertTrue(host.runUntil(() -> "United Kingdom".equals(text(edit, R.id.edit_profile_region)), 10000));
        assertEquals("United Kingdom", me().getString("address"));
    }

    @Test
    public void pickedAvatarIsCompressedUploadedAndSaved() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File picture = new File(app.getExternalFilesDir(null), "camera.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A real 320x240 PNG is written so that the compressor has a decodable file to read.
            Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The static path must be set before the picker queries the provider. Every query then
        // returns one row holding this path in the DATA column.
        DeviceImages.path = picture.getPath();
        Robolectric.setupContentProvider(DeviceImages.class, MediaStore.AUTHORITY);
        // The read permission is granted up front, so the picker reads the media store without
        // asking.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        openEditProfile().findViewById(R.id.edit_profile_avatar_row).performClick();
        // The one-element array lets the polling lambda hand back the sheet it found.
        ViewGroup[] sheet = new ViewGroup[1];
        assertTrue("the picker opens", host.runUntil(() -> {
            // The picker is a showing dialog that contains the design_bottom_sheet view, and that
            // sheet's first child is the grid.
            for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing() && d.findViewById(R.id.design_bottom_sheet) != null) sheet[0] = d.findViewById(R.id.design_bottom_sheet);
            return sheet[0] != null;
        }, 5000));
        RecyclerView grid = (RecyclerView) sheet[0].getChildAt(0);
        // Item 0 is the album header and item 1 is the single device picture, which is the item
        // clicked next.
        assertEquals("the album header and the device's picture", 2, grid.getAdapter().getItemCount());
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        // The uploaded object's path holds the user's id between "avatar/" and the next slash.
        String uploaded = "/s3/example-bucket/avatar/" + UserModule.INSTANCE.getId() + "/";
        // This waits through compression, upload and the local headImgUrl update, which happen in
        // that order after the click.
        assertTrue(host.runUntil(() -> UserModule.INSTANCE.getUserInfo().headImgUrl.contains(uploaded), 15000));
        String url = UserModule.INSTANCE.getUserInfo().headImgUrl;
        assertEquals(url, me().getString("headImgUrl"));
        // The object is fetched from "/s3/" onward. A "200 " status with the JFIF marker in the
        // body shows it was stored as a JPEG even though a PNG was picked.
        String stored = Host.http(url.substring(url.indexOf("/s3/")));
        assertTrue("the stand-in server keeps the picture, compressed to a JPEG", stored.startsWith("200 ") && stored.contains("JFIF"));
    }

    @Test
    public void anUnreadablePictureFailsToCompressWithAnIOException() throws Exception {
        File broken = new File(RuntimeEnvironment.getApplication().getCacheDir(), "broken.png");
        try (FileOutputStream out = new FileOutputStream(broken)) {
            out.write("not a picture".getBytes());
        }
        ShadowBitmapFactory.setAllowInvalidImageData(false); // decodes as a device does: no bitmap
        Throwable[] failed = new Throwable[1];
        // compress reports only through the callback, so the error is captured into failed[0] and
        // then polled.
        ImageCompressor.compress(broken.getPath(), new File(broken.getParent(), "out.jpg"), new CompressCallback() {
            public void onStart() { }
            public void onSuccess(File compressed) { }
            public void onError(Throwable e) { failed[0] = e; }
        });
        assertTrue(host.runUntil(() -> failed[0] != null, 5000));
        // The failure's own text becomes the assertion message, so a wrong exception type is named
        // in the report.
        assertTrue(String.valueOf(failed[0]), failed[0] instanceof IOException);
    }

    @Test
    public void offeredUpgradeIsConfirmedDownloadedAndHandedToTheInstaller() throws Exception {
        // The upgrade dialog is identified by its message, the find_new_update_str string taken
        // from Home's resources.
        String question = startLoggedIn(null).getString(R.string.find_new_update_str);
        assertTrue("the stand-in server offers 1.4.0", host.runUntil(() -> upgradeDialog(question) != null, 10000));
        // The positive button accepts the upgrade, which hands a request to DownloadManager.
        upgradeDialog(question).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        Application app = RuntimeEnvironment.getApplication();
        ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        // Exactly one download request must be queued.
        assertTrue(host.runUntil(() -> downloads.getRequestCount() == 1, 10000));
        DownloadManager.Request request = downloads.getRequest(0);
        String url = shadowOf(request).getUri().toString();
        // The URL's path from "/ms/" onward is fetched from the server. A body starting with "PK",
        // the zip signature that APK files carry, shows the package is served.
        assertTrue(url, Host.http(url.substring(url.indexOf("/ms/"))).startsWith("200 PK"));
        // The system finishes the download and says so.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // The app's completion receiver is given download id 0L, and the install intent checked
        // below appears only if that handling goes through.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        // Idling the main looper delivers the broadcast before the started activity is looked at.
        shadowOf(Looper.getMainLooper()).idle();
        // peekNextStartedActivity reads the intent without removing it from the queue.
        Intent install = shadowOf(app).peekNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getData().toString().startsWith("content://downloads/"));
    }

    /** The device's media store, holding one picture. */
    public static class DeviceImages extends ContentProvider {
        /**
         * The field is static so that the provider instance Robolectric creates reads the path the
         * test set.
         */
        static String path;

        /**
         * Projection, selection and order are ignored, so every query yields the same single row.
         */
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor images = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            images.addRow(new Object[]{path});
            return images;
        }

        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return null; }
        /**
         * The other operations do nothing, because the picker only queries.
         */
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private Home2Activity openMe() throws Exception {
        Home2Activity home = startLoggedIn(null);
        ((BotView) home.findViewById(R.id.home_bot)).getChildAt(4).performClick(); // the centre button is child 2
        // The step lets the tab switch run before callers look up the Me views.
        host.step();
        return home;
    }

    private EditProfileAct openEditProfile() throws Exception {
        openMe().findViewById(R.id.me_edit_profile).performClick();
        EditProfileAct edit = host.waitFor(EditProfileAct.class, 5000);
        // This waits for the profile to load, so callers start from a page showing the current
        // name.
        assertTrue(host.runUntil(() -> "Tester".equals(text(edit, R.id.edit_profile_name)), 10000));
        return edit;
    }

    private boolean shown(Activity a, String text) {
        // The decor view is searched again on each poll, because the text appears only after
        // loading.
        return host.runUntil(() -> find(a.getWindow().getDecorView(), text) != null, 10000);
    }

    private void tap(Activity a, String... rows) {
        for (String row : rows) {
            // Each row must be shown before it is clicked, because each tap loads the next level.
            assertTrue(row, shown(a, row));
            click(a, row);
        }
    }

    private static AlertDialog upgradeDialog(String question) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Only showing AlertDialogs are checked, and one matches when its message equals the
            // question exactly.
            if (d.isShowing() && d instanceof AlertDialog && question.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))) return (AlertDialog) d;
        }
        return null;
    }

    private static JSONObject me() throws Exception {
        // The result is the server's user object for the current token, read by the edit and
        // avatar tests.
        return (JSONObject) SocialTest.api(UserModule.INSTANCE.getToken(), "user/findUserInfo", "");
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The shown view with this text, or null. */
    static TextView find(View root, String text) {
        // A TextView matches only on its exact full text and only when isShown, so hidden copies
        // are skipped. The search is depth first and returns the first match in child order.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()) && root.isShown()) return (TextView) root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** Taps the text: its own button, or the list row it sits in. */
    static void click(Activity a, String text) {
        View v = find(a.getWindow().getDecorView(), text);
        assertNotNull(text, v);
        while (!v.hasOnClickListeners() && !(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        v.performClick();
    }
}
