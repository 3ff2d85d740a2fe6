/*
 * Drives the account screens under Robolectric with AppTest's helpers. Each test starts an
 * activity, fills in fields and clicks, then checks the toast, the next started intent and the
 * stored session, and, through call, what the test server now holds. The private helpers wait for
 * dialogs, find fragment views, check an install intent and open CompleteActivity from a social
 * log in.
 */
package com.bradetia.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bradetia.app.activity.BradeTiaApp;
import com.bradetia.app.activity.CompleteActivity;
import com.bradetia.app.activity.HomeActivity;
import com.bradetia.app.activity.LoginActivity;
import com.bradetia.app.activity.RegisterActivity;
import com.bradetia.app.activity.ResetPasswordActivity;
import com.bradetia.app.activity.SettingActivity;
import com.bradetia.app.activity.WelcomeActivity;
import com.bradetia.app.entities.ApiResponse;
import com.bradetia.app.entities.Parameter;
import com.bradetia.app.fragment.BindFragment;
import com.bradetia.app.fragment.CreateFragment;
import com.bradetia.app.utils.Constant;
import com.bradetia.app.utils.SPUtils;
import com.bradetia.app.utils.UpdateManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.zip.ZipFile;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1-8: start, update, log in, guest, social log in, register, password retrieval, log out and close. */
public class AccountJobsTest extends AppTest {

    /** Job 1: with a stored session the splash goes to Home. */
    @Test
    public void startWithSessionGoesHome() throws Exception {
        // Signing in before the splash starts gives it a session to find when it chooses where to
        // go.
        signIn("alice@example.com");
        WelcomeActivity welcome = start(WelcomeActivity.class, new Intent());
        assertEquals(HomeActivity.class.getName(), next(welcome).getComponent().getClassName());
    }

    /** Job 2: an optional update on the splash; "later" goes on to Login. */
    @Test
    public void optionalUpdateLaterGoesOn() throws Exception {
        // The second argument is 0 here and 1 in the forced test below, matching their optional
        // and forced descriptions.
        server.publishUpdate("9.0", 0);
        WelcomeActivity welcome = start(WelcomeActivity.class, new Intent());
        View later = dialog(R.id.negativeButton);
        assertTrue(later.getRootView().getWidth() >= 280 * later.getResources().getDisplayMetrics().density); // every word fits
        assertTrue(later.performClick());
        // After its dismissal the latest dialog is still the update dialog, so its text can be
        // read and its showing state checked.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.contentTextView)).getText().toString().contains("9.0"));
        assertEquals(LoginActivity.class.getName(), next(welcome).getComponent().getClassName());
        // Checked last: the dialog must be dismissed, not just left behind Login.
        assertFalse(dialog.isShowing());
    }

    /** Job 2: a forced update cannot be passed by; its button downloads the APK and starts its install. */
    @Test
    public void forcedUpdateDownloadsAndInstalls() throws Exception {
        server.publishUpdate("9.0", 1);
        WelcomeActivity welcome = start(WelcomeActivity.class, new Intent());
        View button = dialog(R.id.updateButton);
        // The dialog is not cancelable, so back cannot dismiss it.
        assertFalse(shadowOf(ShadowDialog.getLatestDialog()).isCancelable());
        // Nothing has started after 2.5 seconds, so the forced dialog keeps the splash waiting
        // rather than moving on over time.
        Thread.sleep(2500);
        assertNull(shadowOf(welcome).getNextStartedActivity());
        assertTrue(button.performClick());
        // The install intent is the next started activity, and installed also requires the splash
        // to be finishing.
        installed(next(welcome), welcome);
    }

    /** Job 2 from Settings: the optional update's "update" downloads the APK and starts its install. */
    @Test
    public void updateFromSetting() throws Exception {
        signIn("bob@example.com");
        server.publishUpdate("9.0", 0);
        SettingActivity setting = start(SettingActivity.class, new Intent());
        // Here the update check is started by the Settings button, not by a splash.
        click(setting, R.id.update);
        assertTrue(dialog(R.id.positiveButton).performClick());
        installed(next(setting), setting);
    }

    /** Job 3: the form's checks in order, then a good login opens Home and keeps the session. */
    @Test
    public void loginWithEmailAndPassword() throws Exception {
        LoginActivity login = start(LoginActivity.class, new Intent());
        EditText account = (EditText) login.findViewById(R.id.accountEditText);
        EditText password = (EditText) login.findViewById(R.id.passwordEditText);
        // Each click below fixes one problem and expects the next check's toast. This pins the
        // order: empty email, empty password, email format, password length, and then the server's
        // answer.
        click(login, R.id.login);
        toast(login.getString(R.string.input_email));
        account.setText("alice@example.com");
        click(login, R.id.login);
        toast(login.getString(R.string.input_password));
        account.setText("alice@example");
        // A five-character password next to a malformed email still gets the email error, so the
        // format check comes before the length check.
        password.setText("12345");
        click(login, R.id.login);
        toast(login.getString(R.string.email_error));
        // Surrounding spaces don't fail the email check, and the length rule then rejects the
        // five-character password.
        account.setText(" alice@example.com ");
        click(login, R.id.login);
        toast(login.getString(R.string.password_length_error));
        password.setText("654321");
        click(login, R.id.login);
        // A well-formed but wrong password reaches the server, whose message is shown as the
        // toast.
        toast("Wrong email or password");
        password.setText("123456");
        click(login, R.id.login);
        assertEquals(HomeActivity.class.getName(), next(login).getComponent().getClassName());
        // Login finishes itself, so it is not left behind Home.
        assertTrue(login.isFinishing());
        assertEquals("1", BradeTiaApp.getUid());
        assertEquals("Alice", SPUtils.getString(login, "name"));
        // the stored token is a live session
        assertEquals(Constant.SUCCESS, call("system.socialaccount.list.get", new Parameter()).result);
    }

    /** Job 4: "look" opens Home with no session. */
    @Test
    public void browseAsGuest() throws Exception {
        LoginActivity login = start(LoginActivity.class, new Intent());
        click(login, R.id.look);
        Intent intent = next(login);
        assertEquals(HomeActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(login.isFinishing());
        // No session is made: the uid stays empty.
        assertEquals("", BradeTiaApp.getUid());
        // Home started with that intent doesn't finish itself, so it accepts a visitor who has no
        // session.
        assertFalse(start(HomeActivity.class, intent).isFinishing());
    }

    /** Job 5: a bound QQ account logs straight in. */
    @Test
    public void qqLoginOfBoundAccount() throws Exception {
        // Set before the QQ button is clicked, so the social log in finds this openid already
        // signed in.
        ShareSDK.signIn(QZone.NAME, "qq-openid-alice", "AliceQQ", "");
        LoginActivity login = start(LoginActivity.class, new Intent());
        click(login, R.id.qq);
        assertEquals(HomeActivity.class.getName(), next(login).getComponent().getClassName());
        assertEquals("1", BradeTiaApp.getUid());
    }

    /** Job 5: an unknown Weibo id completes by creating an account (the form's check first). */
    @Test
    public void weiboLoginCreatesAccount() throws Exception {
        ShareSDK.signIn(SinaWeibo.NAME, "wb-new", "Wei", "");
        // complete also asserts that the Weibo button sends type 1 along with the platform's
        // openid and nickname.
        CompleteActivity complete = complete(R.id.sina, 1, "wb-new", "Wei");
        View form = page(complete, CreateFragment.class);
        // The create form is filled in with the nickname from the platform.
        assertEquals("Wei", ((EditText) form.findViewById(R.id.nicknameEditText)).getText().toString());
        ((EditText) form.findViewById(R.id.emailEditText)).setText("wei@example.com");
        ((EditText) form.findViewById(R.id.passwordEditText)).setText("abcdef");
        ((EditText) form.findViewById(R.id.repeatPasswordEditText)).setText("abcdeg");
        assertTrue(form.findViewById(R.id.complete).performClick());
        // The repeat password differs by one letter, so the form shows this toast instead of
        // completing.
        toast(complete.getString(R.string.password_no_same));
        ((EditText) form.findViewById(R.id.repeatPasswordEditText)).setText("abcdef");
        assertTrue(form.findViewById(R.id.complete).performClick());
        finished(complete);
        ApiResponse binds = call("system.socialaccount.list.get", new Parameter());
        // Read with the new session: the new account's first bound social account is the Weibo
        // openid.
        assertEquals("wb-new", binds.resp.getAsJsonArray().get(0).getAsJsonObject().get("openid").getAsString());
        assertEquals("Wei", SPUtils.getString(complete, "name"));
    }

    /** Job 5: an unknown QQ id completes by binding an existing account, which then logs in by QQ. */
    @Test
    public void qqLoginBindsExistingAccount() throws Exception {
        ShareSDK.signIn(QZone.NAME, "qq-new", "BobQQ", "");
        CompleteActivity complete = complete(R.id.qq, 0, "qq-new", "BobQQ");
        // The bind tab replaces the create form that shows without a click, so page looks for
        // BindFragment after this click.
        click(complete, R.id.bind);
        View form = page(complete, BindFragment.class);
        ((EditText) form.findViewById(R.id.emailEditText)).setText("bob@example.com");
        ((EditText) form.findViewById(R.id.passwordEditText)).setText("123456");
        assertTrue(form.findViewById(R.id.complete).performClick());
        finished(complete);
        assertEquals("2", BradeTiaApp.getUid());
        Parameter social = new Parameter();
        // socialtype 0 matches the type 0 that the QQ button put in the Complete intent.
        social.socialtype = "0";
        social.openid = "qq-new";
        // Logging in by the QQ openid now returns the bound account's id, so the binding was saved
        // on the server.
        assertEquals("2", call("system.authentication.social.post", social).resp.getAsJsonObject().get("userid").getAsString());
    }

    /** Job 3 after a social try: a wrong password shows the server's message, not the Complete screen again. */
    @Test
    public void passwordLoginAfterSocialTry() throws Exception {
        ShareSDK.signIn(SinaWeibo.NAME, "wb-new", "Wei", "");
        LoginActivity login = start(LoginActivity.class, new Intent());
        click(login, R.id.sina);
        // Login stays usable after handing off to CompleteActivity.
        assertEquals(CompleteActivity.class.getName(), next(login).getComponent().getClassName());
        ((EditText) login.findViewById(R.id.accountEditText)).setText("alice@example.com");
        ((EditText) login.findViewById(R.id.passwordEditText)).setText("654321");
        click(login, R.id.login);
        toast("Wrong email or password");
        // The failed password login starts no screen, neither Home nor CompleteActivity again.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    /** Job 6: register from Login (nickname length check first); the new account opens Home and logs in. */
    @Test
    public void registerByEmail() throws Exception {
        LoginActivity login = start(LoginActivity.class, new Intent());
        click(login, R.id.register);
        RegisterActivity register = start(RegisterActivity.class, next(login));
        ((EditText) register.findViewById(R.id.emailEditText)).setText("dave@example.com");
        ((EditText) register.findViewById(R.id.nicknameEditText)).setText("Davidson");
        ((EditText) register.findViewById(R.id.passwordEditText)).setText("abcdef");
        ((EditText) register.findViewById(R.id.repeatPasswordEditText)).setText("abcdef");
        // An eight-letter nickname is refused here, while the four-letter one below is accepted.
        click(register, R.id.button_ok);
        toast(register.getString(R.string.nickname_length_error));
        ((EditText) register.findViewById(R.id.nicknameEditText)).setText("Dave");
        click(register, R.id.button_ok);
        assertEquals(HomeActivity.class.getName(), next(register).getComponent().getClassName());
        assertEquals("Dave", SPUtils.getString(register, "name"));
        Parameter p = new Parameter();
        p.username = "dave@example.com";
        p.pwd = "abcdef";
        // Logging in with the new email and password returns the session's own uid, so the account
        // was created with those details.
        assertEquals(BradeTiaApp.getUid(), call("system.authentication.user.post", p).resp.getAsJsonObject().get("userid").getAsString());
    }

    /** Job 7: retrieve a password from Login's link (email form check first). */
    @Test
    public void retrievePasswordByEmail() throws Exception {
        LoginActivity login = start(LoginActivity.class, new Intent());
        click(login, R.id.forgetPassword);
        ResetPasswordActivity reset = start(ResetPasswordActivity.class, next(login));
        EditText email = (EditText) reset.findViewById(R.id.emailEditText);
        // An address without a top-level domain fails the format check, as it does on Login.
        email.setText("bob@example");
        click(reset, R.id.button_send);
        toast(reset.getString(R.string.email_error));
        email.setText("bob@example.com");
        click(reset, R.id.button_send);
        final TextView sent = (TextView) reset.findViewById(R.id.textView);
        // The send finishes later, so the test polls until the notice appears.
        until(() -> sent.getVisibility() == View.VISIBLE);
        assertEquals(reset.getString(R.string.send_lint) + "bob@example.com", sent.getText().toString());
        // Once the email is sent, its field is hidden while the notice shows.
        assertEquals(View.GONE, email.getVisibility());
    }

    /** Job 8: the Settings exit dialog closes the app (type 1, session kept) or logs out (type 2, to Login). */
    @Test
    public void closeAppAndLogOut() throws Exception {
        signIn("alice@example.com");
        // Home is built and running first, so the intent that Settings starts can be delivered to
        // it.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, new Intent()).setup();
        SettingActivity setting = start(SettingActivity.class, new Intent());
        click(setting, R.id.exitView);
        assertTrue(dialog(R.id.shutUp).performClick());
        // Delivers the Settings intent to the existing Home as a new intent; Home finishing in
        // response is what closes the app.
        home.newIntent(next(setting));
        assertTrue(home.get().isFinishing());
        assertEquals("1", BradeTiaApp.getUid());

        // A fresh Home for the logout case, since the first one is finishing.
        home = Robolectric.buildActivity(HomeActivity.class, new Intent()).setup();
        setting = start(SettingActivity.class, new Intent());
        click(setting, R.id.exitView);
        assertTrue(dialog(R.id.exit).performClick());
        home.newIntent(next(setting));
        assertTrue(home.get().isFinishing());
        // On logout, Home starts Login as it finishes, and both uid and token are cleared.
        assertEquals(LoginActivity.class.getName(), next(home.get()).getComponent().getClassName());
        assertEquals("", BradeTiaApp.getUid());
        assertEquals("", BradeTiaApp.getToken());
    }

    /** Waits for the dialog that holds this view to show, and returns the view. */
    private static View dialog(int id) throws Exception {
        // Requiring the id means an older dialog still reported as latest is never returned by
        // mistake; until waits for all three conditions to hold.
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(id) != null);
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    /** The install intent of the APK the server published, and the updating screen closed. */
    private static void installed(Intent install, Activity activity) throws Exception {
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The intent's file path must be the one UpdateManager saves to.
        File apk = new File(install.getData().getPath());
        assertEquals(new File(UpdateManager.saveFileName), apk);
        // Opening the file as a zip throws unless the download is a real archive, and the entry
        // check then confirms what it contains.
        ZipFile zip = new ZipFile(apk);
        assertTrue(zip.getEntry("version.txt") != null);
        zip.close();
        assertTrue(activity.isFinishing());
    }

    /** Social log in from Login with an unknown id: CompleteActivity opens with the platform's details. */
    private static CompleteActivity complete(int button, int type, String openid, String nickname) throws Exception {
        LoginActivity login = start(LoginActivity.class, new Intent());
        click(login, button);
        Intent intent = next(login);
        assertEquals(CompleteActivity.class.getName(), intent.getComponent().getClassName());
        // With -1 as the default, a missing type extra fails against both 0 and 1.
        assertEquals(type, intent.getIntExtra("type", -1));
        assertEquals(openid, intent.getStringExtra("openid"));
        assertEquals(nickname, intent.getStringExtra("nickname"));
        return start(CompleteActivity.class, intent);
    }

    private static View page(FragmentActivity activity, Class<? extends Fragment> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // The first match wins; a missing fragment fails the test with its class name rather
            // than returning a null view.
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    private static void finished(final Activity activity) throws Exception {
        until(() -> activity.isFinishing());
        // A stored token shows the flow ended signed in, not merely closed.
        assertTrue(BradeTiaApp.getToken().length() > 0);
    }
}
