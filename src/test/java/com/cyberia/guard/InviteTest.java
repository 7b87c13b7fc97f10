/*
 * Goes from the mine screen to the share screen and checks the invite code. A seven-digit number
 * is refused with a toast and no invitation is recorded. A valid eleven-digit number is sent, and
 * the server then records the inviter and an SMS containing the code.
 */
package com.cyberia.guard;

import com.cyberia.guard.ui.MineActivity;
import com.cyberia.guard.ui.MineShareActivity;

import org.junit.Test;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Inviting a friend by SMS with my invite code. */
public class InviteTest extends ShopAppBase {

    @Test
    public void inviteCodeShowsAndAFriendIsInvited() {
        login();
        MineActivity mine = open(MineActivity.class);
        click(mine, R.id.rl_mine_share);
        final MineShareActivity share = follow(mine, MineShareActivity.class);
        assertEquals("K7Q2XZ", text(share, R.id.tv_invicate_code));

        type(share, R.id.et_target_tel, "1391234");
        click(share, R.id.btn_share_immediate);
        assertEquals("Invalid phone number", lastToast());
        assertTrue(server.invitations().isEmpty());

        type(share, R.id.et_target_tel, "13912345678");
        // Sending happens in the background, so the test waits until the share screen finishes
        // before reading the toast.
        share.findViewById(R.id.btn_share_immediate).performClick();
        waitFor("invitation", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return share.isFinishing();
            }
        });
        assertEquals("Message sent", lastToast());
        assertEquals(TEL, server.invitations().get("13912345678"));
        assertTrue(server.smsTo("13912345678").get(0).contains("K7Q2XZ"));
    }
}
