/*
 * Drives the account screens end to end: registering from the login screen, the checks
 * registration makes on its input, and resetting a forgotten password. Each flow types into fields
 * by view id and clicks, then waits for the tip or page finish that marks the server's answer.
 * Only after that does it assert on the users that `server` stores. The two countdown tests build
 * their activity through a Robolectric controller, so the shared `sendCodeThenLeave` helper
 * receives the controller and not only the activity.
 */
package com.cyberia.guard;

import com.cyberia.guard.ui.FindPwdActivity;
import com.cyberia.guard.ui.LoginActivity;
import com.cyberia.guard.ui.RegisterActivity;
import com.cyberia.guard.utils.MD5;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Registering from the login screen and resetting a forgotten password. */
public class AccountTest extends AccountJobsBase {

    /**
     * A number other than the seeded `TEL`; the tests assert that no user exists for it until
     * registration succeeds.
     */
    private static final String NEW_TEL = "13912345678";

    @Test
    public void registersWithTheSmsCodeAndAnInviteCode() {
        LoginActivity login = open(LoginActivity.class);
        click(login, R.id.btn_register);
        RegisterActivity register = follow(login, RegisterActivity.class);
        type(register, R.id.et_input_tel, NEW_TEL);
        // Requesting a code makes the server issue one for NEW_TEL, and it is read back with
        // `lastSmsCode` only after the success tip, so the test can type both a wrong code and the
        // right one.
        click(register, R.id.btn_send_yanzheng_code);
        waitForTip(string(R.string.txt_sms_send_success));
        String code = server.lastSmsCode(NEW_TEL);

        // Picks a code that always differs from the issued one: 111111 if the server issued
        // 000000, otherwise 000000. The first attempt therefore fails whatever code was sent.
        type(register, R.id.et_verification_code, code.equals("000000") ? "111111" : "000000");
        type(register, R.id.et_register_pwd, "secret7");
        type(register, R.id.et_invite_code, "K7Q2XZ");
        click(register, R.id.btn_register);
        waitForTip("Wrong verification code");
        assertNull(server.user(NEW_TEL));

        // Only the code field changes; the phone, password and invite code typed above stay in the
        // form for the second attempt.
        type(register, R.id.et_verification_code, code);
        click(register, R.id.btn_register);
        waitForTip(string(R.string.register_success));
        assertTrue(register.isFinishing());
        // The server stores the MD5 of the password, so the expected value runs the plain password
        // through the app's own MD5 helper.
        assertEquals(MD5.Md5("secret7"), server.user(NEW_TEL).password);
        // The invite code must resolve to the seeded user, who is recorded as the new user's
        // inviter.
        assertEquals(TEL, server.user(NEW_TEL).inviter);
        // Registering finishes the page but does not log the new user in; the explicit login below
        // is what sets the app's current user.
        assertFalse(app().isLogin());

        login(NEW_TEL, "secret7");
        assertEquals(NEW_TEL, app().getUserBean().getTel());
    }

    @Test
    public void registerRejectsAnInvalidPhoneAndAShortPassword() {
        RegisterActivity register = open(RegisterActivity.class);
        // A five-digit number is rejected on the send-code click itself, and the toast is compared
        // with the app's string resource.
        type(register, R.id.et_input_tel, "12345");
        click(register, R.id.btn_send_yanzheng_code);
        assertEquals(string(R.string.register_tel_error), lastToast());

        type(register, R.id.et_input_tel, NEW_TEL);
        type(register, R.id.et_verification_code, "123456");
        // A five-character password stops registration with the short-password toast, so no user
        // is created even though a code was typed.
        type(register, R.id.et_register_pwd, "12345");
        click(register, R.id.btn_register);
        assertEquals(string(R.string.register_pwd_short6), lastToast());
        assertNull(server.user(NEW_TEL));
    }

    @Test
    public void registerCodeLocksTheSendButtonAndItsCountdownEndsWithThePage() {
        ActivityController<RegisterActivity> register = Robolectric.buildActivity(RegisterActivity.class).setup();
        type(register.get(), R.id.et_input_tel, NEW_TEL);
        sendCodeThenLeave(register, R.id.btn_send_yanzheng_code);
    }

    @Test
    public void resetsAForgottenPasswordAndLogsInWithIt() {
        LoginActivity login = open(LoginActivity.class);
        click(login, R.id.tv_forget_password);
        FindPwdActivity find = follow(login, FindPwdActivity.class);
        type(find, R.id.field_phone, TEL);
        click(find, R.id.btn_send_sms);
        waitForTip(string(R.string.txt_sms_send_success));
        // The reset needs the code the server last issued for TEL, so it is read only after the
        // send-success tip shows the request completed.
        type(find, R.id.field_ensure_code, server.lastSmsCode(TEL));
        type(find, R.id.field_new_pwd, "newpass1");
        type(find, R.id.field_ensure_pwd, "newpass1");
        click(find, R.id.tv_title_right_sure);
        // A successful confirm finishes the page, so the test waits for that before it reads the
        // stored password.
        waitForFinish(find);
        assertEquals(MD5.Md5("newpass1"), server.user(TEL).password);

        // Logging in with the new password shows that the stored hash changed and that the seeded
        // profile, including its user name, was kept by the reset.
        login(TEL, "newpass1");
        assertTrue(app().isLogin());
        assertEquals("Tom", app().getUserBean().getUserName());
    }

    @Test
    public void findPasswordCodeLocksTheSendButtonAndItsCountdownEndsWithThePage() {
        ActivityController<FindPwdActivity> find = Robolectric.buildActivity(FindPwdActivity.class).setup();
        type(find.get(), R.id.field_phone, TEL);
        sendCodeThenLeave(find, R.id.btn_send_sms);
    }
}
