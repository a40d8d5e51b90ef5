/*
 * Robolectric tests of app start. One checks that the runtime application is an IMApplication and
 * that the package's launch intent names LoginActivity, then builds that activity and expects it
 * to stay open with its login button disabled. The other stores a user token first, then expects
 * LoginActivity to be finishing right after setup and calls next with MainActivity.
 */
package com.renletec.pos;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.renletec.pos.activity.LoginActivity;
import com.renletec.pos.activity.MainActivity;
import com.renletec.pos.app.IMApplication;
import com.renletec.pos.preferences.PrivatePreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The app starts with IMApplication and the launcher LoginActivity. */
public class StartTest extends AppTest {

    @Test
    public void launcherShowsLogin() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof IMApplication);
        // getLaunchIntentForPackage gives null when no launcher activity is declared, so the next
        // line would then throw a NullPointerException rather than fail an assertion.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, so the checks below see its
        // state after its first resume.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        assertFalse(login.isFinishing());
        assertFalse(login.findViewById(R.id.btn_login).isEnabled());
        // Only logs the button text and the pos.server property, which prints as null when unset;
        // nothing here is asserted.
        System.out.println("LoginActivity shows: " + ((TextView) login.findViewById(R.id.btn_login)).getText()
                + ", server " + System.getProperty("pos.server"));
    }

    @Test
    public void storedTokenSkipsToMain() {
        // The token must be stored before the activity is built, because isFinishing is checked
        // right after setup.
        PrivatePreferences.setUserToken(RuntimeEnvironment.getApplication(), "stored");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(login.isFinishing());
        next(MainActivity.class);
    }
}
