/*
 * Drives login through the UI with Robolectric. The first test starts on the Me screen, follows
 * its not-logged-in button to the login screen and enters the test account's credentials. It then
 * expects the success tip and the login screen to finish, and checks that the Me screen shows the
 * account once it is resumed. The second test opens the login screen directly and checks two
 * failures: a rejected password shows the server's own message and leaves the app logged out, and
 * an emptied phone field gives the app's local string.
 */
package com.cyberia.guard;

import com.cyberia.guard.ui.LoginActivity;
import com.cyberia.guard.ui.MineActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Log in from the Me tab and its error messages. */
public class LoginTest extends AccountJobsBase {

    @Test
    public void logsInFromTheMeTabAndTheTabShowsTheAccount() {
        // setup() takes the activity through create, start and resume and makes it visible, which
        // the isShown() checks rely on.
        ActivityController<MineActivity> mine = Robolectric.buildActivity(MineActivity.class).setup();
        settle();
        assertTrue(mine.get().findViewById(R.id.btn_not_login).isShown());
        click(mine.get(), R.id.btn_not_login);
        LoginActivity login = follow(mine.get(), LoginActivity.class);
        type(login, R.id.field_username, TEL);
        type(login, R.id.field_password, PASSWORD);
        click(login, R.id.btn_login);
        waitForTip(string(R.string.login_success));
        assertTrue(login.isFinishing());

        // The Me screen is paused and resumed, as when returning to it after login, before its
        // texts are read.
        mine.pause().resume();
        settle();
        assertEquals("Tom", text(mine.get(), R.id.tv_login_message));
        assertFalse(mine.get().findViewById(R.id.btn_not_login).isShown());
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndAnEmptyPhoneItsOwn() {
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.field_username, TEL);
        type(login, R.id.field_password, "wrong-password");
        click(login, R.id.btn_login);
        // Unlike the success tip, this text is the server's reply rather than an app string
        // resource.
        waitForTip("Wrong phone number or password");
        assertFalse(login.isFinishing());
        assertFalse(app().isLogin());

        // Only the phone field is cleared; the wrong password stays typed in.
        type(login, R.id.field_username, "");
        click(login, R.id.btn_login);
        // lastToast() is read without waiting, so the empty-phone message has to appear at once on
        // the click.
        assertEquals(string(R.string.login_username_null), lastToast());
    }
}
