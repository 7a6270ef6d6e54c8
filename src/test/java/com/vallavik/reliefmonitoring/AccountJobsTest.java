/*
 * Drives the account screens (login, sign-up, code verification, password reset and change,
 * notifications and drawers) through Robolectric against JobTest's local server. Each step queues
 * a reply first, then fills fields and clicks. takeForm then checks the posted fields, and
 * waitForScreen checks which activity comes next. The reply has to be queued before the click,
 * because the server answers in queue order and a request with no reply waiting gets nothing.
 */
package com.vallavik.reliefmonitoring;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallavik.reliefmonitoring.Activities.General.AboutActivity;
import com.vallavik.reliefmonitoring.Activities.General.ChangePasswordActivity;
import com.vallavik.reliefmonitoring.Activities.General.ForgotCredActivity;
import com.vallavik.reliefmonitoring.Activities.General.LoginActivity;
import com.vallavik.reliefmonitoring.Activities.General.NotificationActivity;
import com.vallavik.reliefmonitoring.Activities.General.RegisterActivity;
import com.vallavik.reliefmonitoring.Activities.General.SignupVerifyActivity;
import com.vallavik.reliefmonitoring.Activities.General.TermsofServiceActivity;
import com.vallavik.reliefmonitoring.Activities.Ngo.NgoMainActivity;
import com.vallavik.reliefmonitoring.Activities.Store.StoreMainActivity;
import com.vallavik.reliefmonitoring.Pref.PrefsManager;
import com.vallavik.reliefmonitoring.Utils.Constant;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountJobsTest extends JobTest {

    /**
     * An 11-digit number starting with 03, so it passes the length check that rejects "0300" in
     * the forgot-password test.
     */
    private static final String NUMBER = "03001234567";

    /**
     * setText replaces the whole text in one change, unlike type, which appends one character at a
     * time.
     */
    private static void fill(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    /**
     * Returns the message that the screen set with setError, or null if the field has none.
     */
    private static CharSequence error(Activity screen, int id) {
        return ((EditText) screen.findViewById(id)).getError();
    }

    @Test
    public void loginRoutesAnNgoMemberToTheNgoScreen() throws Exception {
        // The login data is one pipe-separated record; the asserts below expect its 7 and token-7
        // fields in UserId and UserToken, and user type 1 routes to the NGO screen.
        reply("1", "Welcome", "Asad|7|token-7||" + NUMBER + "|||||1");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        // Remember-me is ticked before login, so the number is kept in the "prefs" store while the
        // password is checked to be absent.
        click(login, R.id.rememberMeCheckBox);
        fill(login, R.id.emailET, NUMBER);
        fill(login, R.id.passwordET, "secret1");
        click(login, R.id.loginBtn);

        // The form is read before the screen check; takeForm waits up to 10 s for the request to
        // arrive.
        Map<String, String> form = takeForm();
        assertEquals("USER_LOGIN", form.get("process"));
        assertEquals(NUMBER, form.get("useremail"));
        assertEquals("secret1", form.get("loginpassword"));
        SharedPreferences remembered = login.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        assertEquals(NUMBER, remembered.getString("username", null));
        assertFalse(remembered.contains("password"));
        // The reply is handled asynchronously, so the next screen is waited for rather than read
        // at once.
        assertEquals(NgoMainActivity.class.getName(), screenName(waitForScreen(login)));
        assertEquals("7", PrefsManager.read("UserId", ""));
        assertEquals("token-7", PrefsManager.read("UserToken", ""));
        assertEquals("1", PrefsManager.read("UserType", ""));
    }

    @Test
    public void loginWithoutANumberShowsItsMessage() {
        LoginActivity login = open(LoginActivity.class);
        click(login, R.id.loginBtn);
        // The check fails locally, so the message comes from a dialog and the server sees no
        // request.
        assertEquals("Mobile Number is *mandatory!", dialogMessage());
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void withoutANetworkTheRequestShowsTheNoConnectionDialogAndNoSpinner() {
        // Removes the active network so IsInternetAvailable returns false before any request is
        // built.
        online(false);
        LoginActivity login = open(LoginActivity.class);
        fill(login, R.id.emailET, NUMBER);
        fill(login, R.id.passwordET, "secret1");
        click(login, R.id.loginBtn);
        assertEquals(Constant.NoInternet, dialogMessage());
        assertEquals(0, server.getRequestCount());
        // Every ProgressDialog shown must be closed again; a spinner still showing would leave the
        // screen blocked under it.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse("the spinner stays over the screen", shown instanceof ProgressDialog && shown.isShowing());
        }
    }

    @Test
    public void signUpSendsTheNameAndNumberThenVerifiesAndResendsTheCode() throws Exception {
        LoginActivity login = open(LoginActivity.class);
        click(login, R.id.registerBtn);
        RegisterActivity register = open(waitForScreen(login));
        click(register, R.id.registerSignUpBtn);
        // A blank name is reported on the field itself, and nothing is sent.
        assertEquals("FullName is *mandatory!", error(register, R.id.fullNameSignUpET));
        assertEquals(0, server.getRequestCount());

        reply("1", "Code sent", null);
        fill(register, R.id.fullNameSignUpET, "Asad");
        fill(register, R.id.emailSignUpET, NUMBER);
        click(register, R.id.registerSignUpBtn);
        Map<String, String> form = takeForm();
        assertEquals("ADD_USER", form.get("process"));
        assertEquals("Asad", form.get("loginusername"));
        assertEquals(NUMBER, form.get("useremail"));
        // The verify screen gets the name and number as extras; it reuses them for its own
        // requests and for the resend.
        Intent verifyIntent = waitForScreen(register);
        assertEquals(NUMBER, verifyIntent.getStringExtra("UseremailSignup"));
        assertEquals("Asad", verifyIntent.getStringExtra("UsernameSignup"));

        final SignupVerifyActivity verify = open(verifyIntent);
        reply("1", "Verified", null);
        // type is used because the code fields react to each character. Filling the fourth field
        // alone posts the code, 4, 7, 0, 2 giving "4702", with no button press.
        type((EditText) verify.findViewById(R.id.codeOneET), "4");
        type((EditText) verify.findViewById(R.id.codeTwoET), "7");
        type((EditText) verify.findViewById(R.id.codeThreeET), "0");
        type((EditText) verify.findViewById(R.id.codeFourET), "2");
        form = takeForm();
        assertEquals("NEW_ACCOUNT_VERIFICATION", form.get("process"));
        assertEquals("4702", form.get("verificationcode"));
        // Success shows the second layout; the reply arrives asynchronously, so the test waits for
        // it.
        waitUntil(() -> verify.findViewById(R.id.layoutTwo).getVisibility() == View.VISIBLE);

        final TextView resend = verify.findViewById(R.id.resendCode);
        // Advancing the main looper 31 s runs out the resend countdown, so the label changes to
        // "Resend Code".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals("Resend Code", resend.getText().toString());
        reply("1", "Code sent again", null);
        // Resending repeats the ADD_USER request with the same name and number rather than a
        // separate resend process.
        resend.performClick();
        form = takeForm();
        assertEquals("ADD_USER", form.get("process"));
        assertEquals("Asad", form.get("loginusername"));
        assertEquals(NUMBER, form.get("useremail"));
        // After a resend the countdown starts again, so the label goes back to a "00:" time.
        waitUntil(() -> resend.getText().toString().startsWith("00:"));
    }

    @Test
    public void newPasswordIsSetAndLeadsToLogin() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SignupVerifyActivity.class)
                .putExtra("UseremailSignup", NUMBER).putExtra("UsernameSignup", "Asad");
        SignupVerifyActivity verify = open(intent);
        fill(verify, R.id.passwordEditText, "secret1");
        fill(verify, R.id.confirmPasswordEditText, "secret2");
        click(verify, R.id.registerVBtn);
        // A mismatch is caught on the screen, with the error on the confirm field and no request.
        assertEquals("Password is not Matched!", error(verify, R.id.confirmPasswordEditText));
        assertEquals(0, server.getRequestCount());

        reply("1", "Password set", null);
        fill(verify, R.id.confirmPasswordEditText, "secret1");
        click(verify, R.id.registerVBtn);
        Map<String, String> form = takeForm();
        assertEquals("SET_PASSWORD", form.get("process"));
        assertEquals(NUMBER, form.get("useremail"));
        assertEquals("secret1", form.get("newpassword"));
        assertEquals("secret1", form.get("confirmpassword"));
        assertEquals(LoginActivity.class.getName(), screenName(waitForScreen(verify)));
    }

    @Test
    public void forgotPasswordAsksForACodeThenResets() throws Exception {
        LoginActivity login = open(LoginActivity.class);
        click(login, R.id.forgetCredBtn);
        final ForgotCredActivity forgot = open(waitForScreen(login));
        fill(forgot, R.id.emailET, "0300");
        click(forgot, R.id.submitForCreBtn);
        // A number that is too short is rejected with the expected format as the field error.
        assertEquals("03xx3xx3xxx", error(forgot, R.id.emailET));

        reply("1", "Code sent", null);
        fill(forgot, R.id.emailET, NUMBER);
        click(forgot, R.id.submitForCreBtn);
        Map<String, String> form = takeForm();
        assertEquals("FORGOT_PASSWORD", form.get("process"));
        assertEquals(NUMBER, form.get("useremail"));
        waitUntil(() -> forgot.findViewById(R.id.forgetLayoutTwo).getVisibility() == View.VISIBLE);
        // The second step shows which number the code was sent to.
        assertTrue(((TextView) forgot.findViewById(R.id.numberDisplayTV)).getText().toString().endsWith(NUMBER));

        reply("1", "Password reset", null);
        type((EditText) forgot.findViewById(R.id.codeOneET), "1");
        type((EditText) forgot.findViewById(R.id.codeTwoET), "2");
        type((EditText) forgot.findViewById(R.id.codeThreeET), "3");
        type((EditText) forgot.findViewById(R.id.codeFourET), "4");
        // Overwriting the first box after typing shows that the code is read from the boxes at
        // submit time: 9, 2, 3, 4 gives "9234".
        fill(forgot, R.id.codeOneET, "9");
        fill(forgot, R.id.passwordSecondET, "secret9");
        fill(forgot, R.id.confirmPasswordSecondET, "secret9");
        // Volley threads are counted before and after the click; a request that built its own
        // queue would start new NetworkDispatcher threads and change the count.
        long threads = volleyThreads();
        click(forgot, R.id.changeforgetSecondBtn);
        assertEquals("a request starts no threads of its own", threads, volleyThreads());
        form = takeForm();
        assertEquals("RESET_PASSWORD", form.get("process"));
        assertEquals(NUMBER, form.get("useremail"));
        assertEquals("9234", form.get("verificationcode"));
        assertEquals("secret9", form.get("newpassword"));
        assertEquals("secret9", form.get("confirmpassword"));
        assertEquals(LoginActivity.class.getName(), screenName(waitForScreen(forgot)));
    }

    @Test
    public void changePasswordSendsTheTokenAndShowsTheServersAnswer() throws Exception {
        // User type "1" signs in as an NGO member with id 7 and token token-7, which are checked
        // in the form below.
        signIn("1");
        ChangePasswordActivity change = open(ChangePasswordActivity.class);
        fill(change, R.id.currentPasswordET, "secret1");
        fill(change, R.id.newPasswordET, "secret2");
        fill(change, R.id.confirmPasswordET, "secret2");

        // rescode "0" makes the screen show the server's message in the error dialog and stay
        // open.
        reply("0", "Old password is wrong", null);
        click(change, R.id.submitPasswordBtn);
        Map<String, String> form = takeForm();
        assertEquals("CHANGE_PASSWORD", form.get("process"));
        assertEquals("7", form.get("userid"));
        assertEquals("secret1", form.get("oldpassword"));
        assertEquals("secret2", form.get("newpassword"));
        assertEquals("secret2", form.get("confirmpassword"));
        // The token is sent as an x-access-token header, which takeForm files under that key.
        assertEquals("token-7", form.get("x-access-token"));
        waitUntil(() -> "Old password is wrong".equals(dialogMessage()));

        reply("1", "Password changed", null);
        long threads = volleyThreads();
        click(change, R.id.submitPasswordBtn);
        assertEquals("a request starts no threads of its own", threads, volleyThreads());
        takeForm();
        // A successful change sends the user back to the login screen.
        assertEquals(LoginActivity.class.getName(), screenName(waitForScreen(change)));
    }

    @Test
    public void notificationsShowOneRowEachWithItsOwnImage() throws Exception {
        signIn("2");
        JSONArray list = new JSONArray();
        // An android.resource URI for an app drawable, so the first row's picture loads locally
        // without a network fetch.
        String image = "android.resource://" + RuntimeEnvironment.getApplication().getPackageName() + "/" + R.drawable.accepticon;
        for (String text : new String[]{"Items issued", "Organization added"}) {
            // Ids come from the text lengths, 12 and 18, so the two rows differ; only "Items
            // issued" gets a picture, and the other gets an empty sub_image.
            list.put(new JSONObject().put("notification_id", text.length()).put("notification_type", "1")
                    .put("notification_title", text).put("notification_text", text).put("notification_udt", "2026-12-01")
                    .put("notification_status", "1").put("sub_image", text.startsWith("Items") ? image : ""));
        }
        reply("1", "ok", list);
        NotificationActivity notifications = open(NotificationActivity.class);
        Map<String, String> form = takeForm();
        assertEquals("NOTIFICATION_PROC_LIST", form.get("process"));
        assertEquals("7", form.get("userid"));
        final RecyclerView rows = notifications.findViewById(R.id.notificationlist);
        // The h1000dp screen in JobTest's config is tall enough for both rows to be laid out as
        // children.
        waitUntil(() -> rows.getChildCount() == 2);
        assertEquals("Organization added", ((TextView) rows.getChildAt(1).findViewById(R.id.notification_Text)).getText().toString());

        final ImageView picture = rows.getChildAt(0).findViewById(R.id.notification_user_profileImage);
        // Waits until the loaded picture has replaced the loading placeholder in the first row.
        waitUntil(() -> shadowOf(picture.getDrawable()).getCreatedFromResId() != R.drawable.loading);
        // Rebinding row 0's view to the row with no picture must put the placeholder back, so a
        // reused view never keeps the previous row's image.
        reuse(rows, 0, 1);
        assertEquals(R.drawable.loading, shadowOf(picture.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void drawerEntriesOpenTheirScreens() throws Exception {
        signIn("1");
        // Both main screens carry the same drawer entries and are checked with the same list.
        Class<?>[] mains = {NgoMainActivity.class, StoreMainActivity.class};
        int[] entries = {R.id.nav_notification, R.id.nav_password, R.id.nav_privacy, R.id.nav_about};
        Class<?>[] screens = {NotificationActivity.class, ChangePasswordActivity.class, TermsofServiceActivity.class, AboutActivity.class};
        for (Class<?> main : mains) {
            Activity screen = open(main.asSubclass(Activity.class));
            NavigationView drawer = screen.findViewById(R.id.nav_view);
            for (int i = 0; i < entries.length; i++) {
                drawer.getMenu().performIdentifierAction(entries[i], 0);
                Intent intent = waitForScreen(screen);
                assertEquals(screens[i].getName(), screenName(intent));
                // Each started screen is opened too, so its onCreate runs with the signed-in
                // session.
                open(intent);
            }
        }
    }

    @Test
    public void logoutFromEitherDrawerClearsTheSession() throws Exception {
        for (Class<? extends Activity> main : new Class[]{NgoMainActivity.class, StoreMainActivity.class}) {
            // "1" opens the NGO screen and "2" the store screen, so the session is signed in again
            // before each logout.
            signIn(main == NgoMainActivity.class ? "1" : "2");
            Activity screen = open(main);
            ((NavigationView) screen.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_logout, 0);
            // Logout asks for confirmation first; the session is cleared only after yesBtn is
            // pressed.
            ShadowDialog.getLatestDialog().findViewById(R.id.yesBtn).performClick();
            assertEquals("", PrefsManager.read("UserId", ""));
            assertEquals(LoginActivity.class.getName(), screenName(waitForScreen(screen)));
        }
    }
}
