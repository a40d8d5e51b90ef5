/*
 * Drives the account screens through Robolectric: logging in, the refusals for empty or wrong
 * input, the settings version and log-out, the password change, the forced log-out when the
 * backend no longer knows the token, and the main screen's title long-press and back key. Each
 * test logs in through AppTest's helpers, then clicks views and runs the main looper so that
 * dialogs, toasts and started activities can be checked. Started activities are built by hand from
 * their recorded intents, and results of start-for-result screens are passed back by hand. The
 * static helpers here expect the activity they act on to be resumed and the dialog they confirm to
 * be the latest one shown.
 */
package com.renletec.pos;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.widget.TextView;

import com.renletec.pos.activity.LoginActivity;
import com.renletec.pos.activity.MainActivity;
import com.renletec.pos.activity.ModPasswordActivity;
import com.renletec.pos.activity.SettingsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

import backend.ParkingBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Log in, settings, change password, log out, main toolbar. */
public class AccountTest extends AppTest {


    /** Confirms the latest dialog and returns its message. */
    static String confirm() {
        // Takes the most recent dialog; if the last step showed no AlertDialog this fails on the
        // cast or on a null, so call it only right after a click that opens one.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        // The message is read before the click because the positive button dismisses the dialog;
        // idling afterwards runs what the button's handler posted (a start, a toast, a request)
        // before the caller checks.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return message;
    }

    /**
     * The click is idled by click, and next takes the start from Robolectric's application queue,
     * so a start left unconsumed by an earlier step can make the class check in next fail.
     */
    static SettingsActivity openSettings(MainActivity main) {
        click(main, R.id.right_icon);
        return next(SettingsActivity.class);
    }

    /**
     * The sign request is answered from another thread, so after confirming, the method polls
     * until tv_sign reads the sign_off string rather than checking it once.
     */
    static void signOn(final MainActivity main) {
        click(main, R.id.ll_sign);
        confirm();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(main, R.id.tv_sign).equals(string(R.string.sign_off));
            }
        });
    }

    /**
     * The login button is disabled until the agreement box is ticked; after a good login the login
     * screen finishes and MainActivity is started from a network reply, which is why nextAwaited
     * and not next is used.
     */
    @Test
    public void logIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertFalse(login.findViewById(R.id.btn_login).isEnabled());
        click(login, R.id.cb_agree);
        assertTrue(login.findViewById(R.id.btn_login).isEnabled());
        // Ticking remember is what makes both fields come back filled on the new login screen at
        // the end of the test.
        click(login, R.id.rb_remember);
        type(login, R.id.et_user, "zhangsan");
        type(login, R.id.et_pwd, "123456");
        click(login, R.id.btn_login);
        final MainActivity main = nextAwaited(MainActivity.class);
        assertTrue(login.isFinishing());
        // The stored token works for the dashboard request.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(main, R.id.tv_total_parking).equals("15");
            }
        });
        // Logging out brings back the login screen with the remembered user and password.
        click(openSettings(main), R.id.btn_logout);
        // Confirming the log-out dialog starts a fresh LoginActivity, which is built here from its
        // intent and checked for the remembered values.
        confirm();
        LoginActivity again = next(LoginActivity.class);
        assertFalse(again.isFinishing());
        assertEquals("zhangsan", text(again, R.id.et_user));
        assertEquals("123456", text(again, R.id.et_pwd));
    }

    /**
     * The client checks run in order: an empty user name is refused before the password is looked
     * at, then an empty password, each with a toast shown at once; only with both filled does a
     * request go out, and its refusal arrives later, so that toast is awaited instead of read.
     */
    @Test
    public void logInRefusals() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.cb_agree);
        click(login, R.id.btn_login);
        assertEquals(string(R.string.user_null), ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_user, "zhangsan");
        click(login, R.id.btn_login);
        assertEquals(string(R.string.pwd_null), ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_pwd, "654321");
        click(login, R.id.btn_login);
        awaitToast("密码错误");
        // After the refusal the login screen stays open and nothing was started.
        assertFalse(login.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /**
     * The version text is compared with a fixed 1.0.0, so the test fails when the app's version
     * name changes.
     */
    @Test
    public void settingsShowVersion() {
        SettingsActivity settings = openSettings(login("zhangsan", "123456"));
        assertEquals("1.0.0", text(settings, R.id.tv_version));
    }

    /**
     * ModPasswordActivity is started for a result, so the test builds it from the recorded intent
     * and hands its result code and intent back to settings itself, which then finishes settings
     * and main and starts LoginActivity.
     */
    @Test
    public void changePasswordLogsOut() {
        MainActivity main = login("zhangsan", "123456");
        SettingsActivity settings = openSettings(main);
        click(settings, R.id.rl_mod_pwd);
        ShadowActivity.IntentForResult request = shadowOf(settings).getNextStartedActivityForResult();
        ModPasswordActivity mod = Robolectric.buildActivity(ModPasswordActivity.class, request.intent).setup().get();
        type(mod, R.id.et_pwd, "654321");
        type(mod, R.id.et_pwd_again, "654321");
        click(mod, R.id.btn_ok);
        awaitToast(string(R.string.mod_pwd_success));
        assertTrue(mod.isFinishing());
        shadowOf(settings).receiveResult(request.intent, shadowOf(mod).getResultCode(), shadowOf(mod).getResultIntent());
        assertTrue(settings.isFinishing());
        assertTrue(main.isFinishing());
        LoginActivity login = next(LoginActivity.class);
        assertFalse(login.isFinishing());
        // The application queue still holds the ModPasswordActivity start from the settings click;
        // it comes out here only after the later LoginActivity start was taken by next above.
        assertEquals(ModPasswordActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        // The old password is refused now, the new one is accepted.
        type(login, R.id.et_pwd, "123456");
        click(login, R.id.btn_login);
        awaitToast("密码错误");
        type(login, R.id.et_pwd, "654321");
        click(login, R.id.btn_login);
        // The new password is accepted when MainActivity is started again, which nextAwaited waits
        // for.
        nextAwaited(MainActivity.class);
    }

    /**
     * Both fields are required: pwd_null shows with both empty and again with only the
     * confirmation empty, and a confirmation one character shorter gets pwd_not_match; none of
     * these refusals finishes either screen.
     */
    @Test
    public void changePasswordRefusals() {
        SettingsActivity settings = openSettings(login("zhangsan", "123456"));
        click(settings, R.id.rl_mod_pwd);
        ModPasswordActivity mod = Robolectric.buildActivity(ModPasswordActivity.class,
                shadowOf(settings).getNextStartedActivityForResult().intent).setup().get();
        click(mod, R.id.btn_ok);
        assertEquals(string(R.string.pwd_null), ShadowToast.getTextOfLatestToast());
        type(mod, R.id.et_pwd, "654321");
        click(mod, R.id.btn_ok);
        assertEquals(string(R.string.pwd_null), ShadowToast.getTextOfLatestToast());
        type(mod, R.id.et_pwd_again, "65432");
        click(mod, R.id.btn_ok);
        assertEquals(string(R.string.pwd_not_match), ShadowToast.getTextOfLatestToast());
        assertFalse(mod.isFinishing());
        assertFalse(settings.isFinishing());
    }

    @Test
    public void logOutFromSettings() {
        MainActivity main = login("zhangsan", "123456");
        SettingsActivity settings = openSettings(main);
        click(settings, R.id.btn_logout);
        // confirm returns the dialog text, so the question asked is checked as well as its effect.
        assertEquals(string(R.string.sure_exchange_account), confirm());
        assertTrue(settings.isFinishing());
        assertTrue(main.isFinishing());
        // The token is gone, so the login screen stays.
        assertFalse(next(LoginActivity.class).isFinishing());
    }

    /**
     * While signed on, confirming log-out only shows the sign_off_tip toast: both screens stay
     * open and no activity is started.
     */
    @Test
    public void logOutRefusedWhileSignedOn() {
        MainActivity main = login("zhangsan", "123456");
        signOn(main);
        SettingsActivity settings = openSettings(main);
        click(settings, R.id.btn_logout);
        confirm();
        assertEquals(string(R.string.sign_off_tip), ShadowToast.getTextOfLatestToast());
        assertFalse(settings.isFinishing());
        assertFalse(main.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /**
     * A new ParkingBackend on the same PORT keeps the address the app calls but has not issued the
     * token the app holds, so the next request gets the time-out reply; the app then toasts it,
     * finishes the main screen and starts LoginActivity.
     */
    @Test
    public void timedOutLoginLogsOut() {
        final MainActivity main = login("zhangsan", "123456");
        // Waiting for the dashboard first lets that request finish before the backend is replaced.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(main, R.id.tv_total_parking).equals("15");
            }
        });
        // The backend restarts and forgets the token; the next request gets the timeout reply.
        backend.stop();
        backend = new ParkingBackend(PORT);
        backend.start();
        click(main, R.id.ll_sign);
        confirm();
        awaitToast("登录超时");
        LoginActivity login = nextAwaited(LoginActivity.class);
        assertTrue(main.isFinishing());
        assertFalse(login.isFinishing());
    }

    /**
     * Long-pressing the title toasts the version; the first back press only warns, and the
     * activity finishes only when a second press falls inside the 2 s window counted from
     * mFirstExitTime.
     */
    @Test
    public void toolbarVersionAndBackToExit() {
        MainActivity main = login("zhangsan", "123456");
        main.findViewById(R.id.title).performLongClick();
        assertEquals("1.0.0", ShadowToast.getTextOfLatestToast());
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(string(R.string.will_exit_by_click_again), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // A second press more than 2 s after the first only warns again.
        ReflectionHelpers.setField(main, "mFirstExitTime", System.currentTimeMillis() - 2500);
        // The toast count is compared rather than the text, because the repeated warning has the
        // same text as the one already shown.
        int toasts = ShadowToast.shownToastCount();
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertFalse(main.isFinishing());
        // This press follows at once the press above, which reset the first-press time, so it
        // falls inside the window and finishes the activity.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
    }
}
