/*
 * Logs in through the login screen, then drives the settings page and the pages it opens, checking
 * both what the screens show and what the server stored. Phone and password changes need the SMS
 * code the server records, read back with lastSmsCode, and a successful change ends the session
 * and starts LoginActivity. sendCodeThenLeave, from AccountJobsBase, covers the send button's lock
 * and countdown on both code pages. Logging out goes through a confirmation dialog.
 */
package com.cyberia.guard;

import android.app.Dialog;
import android.content.Intent;

import com.cyberia.guard.ui.LoginActivity;
import com.cyberia.guard.ui.MineActivity;
import com.cyberia.guard.ui.SettingActivity;
import com.cyberia.guard.ui.UpdatePwdActivity;
import com.cyberia.guard.ui.UpdateTelActivity;
import com.cyberia.guard.ui.UpdateUserName;
import com.cyberia.guard.utils.MD5;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings: the account shown, changing name, phone and password, and logging out. */
public class SettingsTest extends AccountJobsBase {

    /**
     * Differs from TEL, so the account can be checked under both numbers after the change.
     */
    private static final String NEW_TEL = "13912345678";

    @Test
    public void showsTheAccountAndChangesTheName() {
        login();
        MineActivity mine = open(MineActivity.class);
        click(mine, R.id.tv_mine_top_setting);
        // Built with its own controller rather than open(), so the test can later pause and resume
        // this same instance.
        ActivityController<SettingActivity> settings =
                Robolectric.buildActivity(SettingActivity.class, shadowOf(mine).getNextStartedActivity()).setup();
        settle();
        assertEquals("Tom", text(settings.get(), R.id.tv_name));
        assertEquals(TEL, text(settings.get(), R.id.tv_tel));

        click(settings.get(), R.id.ll_name);
        UpdateUserName rename = follow(settings.get(), UpdateUserName.class);
        assertEquals("Tom", text(rename, R.id.et_userName));
        type(rename, R.id.et_userName, "Jerry");
        click(rename, R.id.tv_title_right_sure);
        waitForFinish(rename);
        // waitForFinish returns once the rename page closes, by which time the server holds the
        // new name.
        assertEquals("Jerry", server.user(TEL).name);
        // Pausing and resuming the same settings instance makes it show the renamed account, after
        // settle() lets any reload answer.
        settings.pause().resume();
        settle();
        assertEquals("Jerry", text(settings.get(), R.id.tv_name));
    }

    @Test
    public void changesThePhoneWithACodeSentToTheNewNumber() {
        login();
        SettingActivity settings = open(SettingActivity.class);
        click(settings, R.id.ll_phoneNum);
        UpdateTelActivity update = follow(settings, UpdateTelActivity.class);
        type(update, R.id.et_old_tel, TEL);
        type(update, R.id.et_new_tel, NEW_TEL);
        // The code is sent to the new number, so it is read back under NEW_TEL.
        click(update, R.id.btn_send_sms);
        waitForTip(string(R.string.txt_sms_send_success));
        type(update, R.id.et_vertify, server.lastSmsCode(NEW_TEL));
        click(update, R.id.tv_title_right_sure);
        waitForTip(string(R.string.update_success));
        // A successful change logs out, starts LoginActivity, and leaves no account under the old
        // number.
        assertFalse(app().isLogin());
        assertEquals(LoginActivity.class.getName(), shadowOf(update).getNextStartedActivity().getComponent().getClassName());
        assertNull(server.user(TEL));

        // Logging in with the new number and the old password shows the account, with its name,
        // moved intact.
        login(NEW_TEL, PASSWORD);
        assertEquals(NEW_TEL, app().getUserBean().getTel());
        assertEquals("Tom", app().getUserBean().getUserName());
    }

    @Test
    public void phoneCodeLocksTheSendButtonAndItsCountdownEndsWithThePage() {
        // No login here: only the new number is typed before the send button is pressed.
        ActivityController<UpdateTelActivity> update = Robolectric.buildActivity(UpdateTelActivity.class).setup();
        type(update.get(), R.id.et_new_tel, NEW_TEL);
        sendCodeThenLeave(update, R.id.btn_send_sms);
    }

    @Test
    public void changesThePasswordWithACode() {
        login();
        SettingActivity settings = open(SettingActivity.class);
        click(settings, R.id.rl_pwd);
        UpdatePwdActivity update = follow(settings, UpdatePwdActivity.class);
        type(update, R.id.et_tel, TEL);
        click(update, R.id.btn_send_yanzheng_code);
        waitForTip(string(R.string.txt_sms_send_success));
        // The code goes to the account's own number.
        type(update, R.id.et_vertify_code, server.lastSmsCode(TEL));
        type(update, R.id.et_old_pwd, PASSWORD);
        type(update, R.id.et_new_pwd, "changed9");
        click(update, R.id.tv_title_right_sure);
        waitForTip(string(R.string.update_success));
        assertFalse(app().isLogin());
        assertEquals(LoginActivity.class.getName(), shadowOf(update).getNextStartedActivity().getComponent().getClassName());
        // The server stores the MD5 of the password, so the expected value hashes the plaintext
        // the same way.
        assertEquals(MD5.Md5("changed9"), server.user(TEL).password);

        login(TEL, "changed9");
        assertTrue(app().isLogin());
    }

    @Test
    public void passwordCodeLocksTheSendButtonAndItsCountdownEndsWithThePage() {
        ActivityController<UpdatePwdActivity> update = Robolectric.buildActivity(UpdatePwdActivity.class).setup();
        type(update.get(), R.id.et_tel, TEL);
        sendCodeThenLeave(update, R.id.btn_send_yanzheng_code);
    }

    @Test
    public void logsOutOnlyAfterConfirming() {
        login();
        SettingActivity settings = open(SettingActivity.class);
        click(settings, R.id.btn_logout);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(texts(ask.getWindow().getDecorView()).contains(string(R.string.txt_loginOut_content)));
        // button2 is the dialog's negative button; cancelling keeps the session.
        ask.findViewById(android.R.id.button2).performClick();
        assertTrue(app().isLogin());

        click(settings, R.id.btn_logout);
        // button1 confirms: the user is logged out and settings finishes.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        assertFalse(app().isLogin());
        assertTrue(settings.isFinishing());
        // Running the application's onCreate again shows the logout outlasts a fresh start of the
        // app object.
        app().onCreate();
        assertFalse(app().isLogin());
    }
}
