/*
 * Drives the phone and Instagram login flows end to end under Robolectric, using the `host` helper
 * from AppTest. The tests launch Login2Activity, click its views, and then poll with runUntil or
 * waitFor until the next fragment or activity appears. The phone test reads the issued
 * verification code from the server's log file under target, so that log must be written before
 * issuedCode runs. Each test judges success by UserModule.INSTANCE's token, which is non-empty
 * after a login and empty after a refusal or denial. The Instagram test hands the app its code by
 * reporting a failed WebView load of the redirect URI the server answered with.
 */
package com.taldelor.musicroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.taldelor.musicroom.activity.Home2Activity;
import com.taldelor.musicroom.activity.InsLoginAct;
import com.taldelor.musicroom.activity.Login2Activity;
import com.taldelor.musicroom.fragment.AuthCodeFragment;
import com.taldelor.musicroom.fragment.SendCodeFragment;
import com.taldelor.musicroom.repository.UserModule;
import com.taldelor.musicroom.widget.CountryPickerFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Jobs 2 and 3: log in by phone (country picker, code, login) and with Instagram. */
public class LoginTest extends AppTest {

    @Test
    public void phoneLoginWithTheIssuedCodeReachesHome() throws Exception {
        Login2Activity login = host.launch(Login2Activity.class);
        login.findViewById(R.id.login_ph_country_fl).performClick();
        // The picker is a child fragment tagged "country" of the current container fragment.
        // countryRows stays null until its RecyclerView has laid out rows, so this waits up to 10
        // seconds for both.
        assertTrue("the country picker opens", host.runUntil(() -> countryRows(login) != null, 10000));
        RecyclerView rows = countryRows(login);
        // Row 0's full text is kept so the prefix written by the pick can be checked against it.
        String row = ((TextView) rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_simple_text)).getText().toString();
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        // host.step lets the work posted by the click run before the prefix view is read.
        host.step();
        String prefix = ((TextView) login.findViewById(R.id.login_ph_pre)).getText().toString();
        // The prefix field must hold digits only, while the row ends in " (+digits)". For example,
        // a row ending " (+44)" must leave "44" in login_ph_pre, so a plus kept in the field fails
        // here.
        assertTrue("a pick writes the prefix, shown with one plus: " + row, prefix.matches("\\d+") && row.endsWith(" (+" + prefix + ")"));

        // For a nanoTime of 1234567, 1234567 % 90 = 37 and 37 + 10 = 47, giving "5550147". The
        // varying suffix lets issuedCode pick out the code for this run's number.
        String phone = "55501" + (System.nanoTime() % 90 + 10);
        ((EditText) login.findViewById(R.id.login_ph_edit)).setText(phone);
        login.findViewById(R.id.login_ph_btn).performClick();
        // The code page replaces SendCodeFragment only after the send request returns, hence the
        // polling.
        assertTrue("the code page opens", host.runUntil(() -> current(login) instanceof AuthCodeFragment, 10000));

        ((EditText) login.findViewById(R.id.auth_code_edit)).setText(issuedCode(phone));
        login.findViewById(R.id.auth_code_btn).performClick();
        // Home2Activity appearing within 15 seconds is the success signal, and the token check
        // confirms that a session was stored.
        assertNotNull(host.waitFor(Home2Activity.class, 15000));
        assertFalse(UserModule.INSTANCE.getToken().isEmpty());
    }

    @Test
    public void emptyPhoneAndWrongCodeShowTheirErrors() {
        Login2Activity login = host.launch(Login2Activity.class);
        login.findViewById(R.id.login_ph_btn).performClick();
        host.step();
        // With the phone field empty, the send button only shows the input_phone toast and stays
        // on SendCodeFragment.
        assertEquals(login.getString(R.string.input_phone), ShadowToast.getTextOfLatestToast());
        assertTrue(current(login) instanceof SendCodeFragment);

        ((TextView) login.findViewById(R.id.login_ph_pre)).setText("+1");
        ((EditText) login.findViewById(R.id.login_ph_edit)).setText("5550177");
        // The prefix here is set by hand to "+1", with a leading plus, unlike the digits-only
        // value the picker writes.
        login.findViewById(R.id.login_ph_btn).performClick();
        assertTrue(host.runUntil(() -> current(login) instanceof AuthCodeFragment, 10000));
        ((EditText) login.findViewById(R.id.auth_code_edit)).setText("0");
        login.findViewById(R.id.auth_code_btn).performClick();
        assertTrue("the server's refusal is shown",
                host.runUntil(() -> "wrong code".equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 10000));
        // After the refusal the same login activity must stay on top and no token may be stored.
        assertSame(login, host.top());
        assertTrue(UserModule.INSTANCE.getToken().isEmpty());
    }

    @Test
    public void instagramCodeLogsInAndDenialReturnsWithout() throws Exception {
        Login2Activity login = host.launch(Login2Activity.class);
        login.findViewById(R.id.login_ins).performClick();
        InsLoginAct ins = host.waitFor(InsLoginAct.class, 5000);
        // Appending "&deny=1" to the authorize query makes the server answer with a denial; an
        // empty extra gets a code.
        redirect(ins, "&deny=1");
        // assertSame proves that the original login activity is resumed rather than a new one
        // being started.
        assertSame("a denial returns to the login page", login, host.waitFor(Login2Activity.class, 5000));
        assertTrue(UserModule.INSTANCE.getToken().isEmpty());

        login.findViewById(R.id.login_ins).performClick();
        redirect(host.waitFor(InsLoginAct.class, 5000), "");
        assertNotNull(host.waitFor(Home2Activity.class, 15000));
        // runUntil returning false over one second means no toast at all appeared after Home
        // opened.
        assertFalse("the code is exchanged once, with no error", host.runUntil(() -> ShadowToast.getTextOfLatestToast() != null, 1000));
        assertFalse(UserModule.INSTANCE.getToken().isEmpty());
    }

    /** Instagram's authorize page (the stand-in server) redirects to the app's redirect URI, which the WebView fails to load. */
    private void redirect(InsLoginAct ins, String extra) throws Exception {
        // Host.http answers with a three-digit status and a space, then the rest, as the "200 "
        // checks in MeTest show, so substring(4) below leaves the redirect target.
        String answer = Host.http("/oauth/authorize/?client_id=YOUR_INSTAGRAM_CLIENT_ID&response_type=code"
                + "&redirect_uri=https://www.app.example:8087/ms/api/index/ins" + extra);
        WebView web = ins.findViewById(R.id.ins_login_web);
        // As an API 23+ WebView reports it: the new-style callback, whose super hands a main-frame error on to the old one.
        shadowOf(web).getWebViewClient().onReceivedError(web, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(answer.substring(4)); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        }, new WebResourceError() {
            public int getErrorCode() { return -2; }
            public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        });
        // step runs whatever the WebView client posted before the caller waits for the next
        // activity.
        host.step();
    }

    private static Fragment current(Login2Activity login) {
        // The visible login step is whichever fragment sits in login_container.
        return login.getSupportFragmentManager().findFragmentById(R.id.login_container);
    }

    private static RecyclerView countryRows(Login2Activity login) {
        Fragment send = current(login);
        // Before any fragment is attached this returns null, so runUntil keeps polling instead of
        // throwing.
        if (send == null) return null;
        Fragment sheet = send.getChildFragmentManager().findFragmentByTag("country");
        if (!(sheet instanceof CountryPickerFragment) || sheet.getView() == null) return null;
        RecyclerView rows = (RecyclerView) sheet.getView();
        // A list with no children yet counts as not open, so callers never click a row that does
        // not exist.
        return rows.getChildCount() > 0 ? rows : null;
    }

    /** The code the stand-in server issued, from its log (a person reads it off the SMS). */
    private static String issuedCode(String phone) throws Exception {
        String code = null;
        // The whole log is read on each call, and every matching line overwrites code, so the last
        // code issued for this phone wins.
        List<String> lines = Files.readAllLines(Paths.get("target/stand-in-server.log"));
        Matcher m;
        for (String line : lines) {
            // The pattern accepts a plus, any digits and an optional space before the phone. A
            // line such as "verify code for +1 5550147: 123456" therefore matches whichever prefix
            // was sent. The phone is spliced in unescaped, which holds here because it is all
            // digits.
            if ((m = Pattern.compile("verify code for \\+\\d* ?" + phone + ": (\\d+)").matcher(line)).find()) code = m.group(1);
        }
        assertNotNull("the server issued a code", code);
        return code;
    }
}
