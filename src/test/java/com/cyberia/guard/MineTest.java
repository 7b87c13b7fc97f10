/*
 * Tests the Me screen against the test server: profile fields and level badge, rows that redirect
 * to login while logged out, the hotline number dialled after a confirmation dialog, and changing
 * the head image. The photo test walks the whole camera path: the capture intent, the written
 * file, the crop request, the cropped bitmap result, the upload and the drawee showing the
 * uploaded URL. It then starts the gallery path and checks only that the picked media row becomes
 * a file URI for cropping. choose opens the head image's popup menu and returns the for-result
 * intent one of its items starts.
 */
package com.cyberia.guard;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.PopupWindow;

import com.cyberia.guard.ui.LoginActivity;
import com.cyberia.guard.ui.MineActivity;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Me tab: the profile, the rows while logged out, the head image and the hotline. */
public class MineTest extends AccountJobsBase {

    @Test
    public void showsTheProfileWithItsBadge() {
        login();
        // The server's user record is changed after login but before the screen opens, so these
        // values can only appear if the screen fetches the profile.
        server.user(TEL).role = "1";
        server.user(TEL).points = 1500;
        final MineActivity mine = open(MineActivity.class);
        // The points text is waited on as the sign that the profile reply arrived; the name,
        // balance and badge are then read without waiting.
        waitFor("the refreshed profile", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(mine, R.id.tv_mine_jifen).equals("1500");
            }
        });
        assertEquals("Tom", text(mine, R.id.tv_login_message));
        // The balance 358.50 is not set here; it comes from the server's own data for this user.
        assertEquals("358.50", text(mine, R.id.tv_mine_balance));
        // The role "1" set above is expected to put icon_vip behind the level image, compared by
        // resource id.
        assertEquals(R.drawable.icon_vip, shadowOf(mine.findViewById(R.id.img_user_level).getBackground()).getCreatedFromResId());
    }

    @Test
    public void loggedOutEveryRowOpensLogin() {
        MineActivity mine = open(MineActivity.class);
        // Logged out, the balance reads "0.0" with one decimal, unlike the two-decimal "358.50"
        // shown for the logged-in profile.
        assertEquals("0.0", text(mine, R.id.tv_mine_balance));
        int[] rows = {R.id.btn_not_login, R.id.rl_mine_order, R.id.rl_mine_collection, R.id.rl_mine_shoppingbus,
                R.id.rl_mine_shippingaddress, R.id.ll_mine_balance, R.id.rl_mine_backMoney_record,
                R.id.rl_mine_share, R.id.tv_mine_top_setting};
        // getNextStartedActivity removes the intent it returns, so each row is checked against the
        // intent its own click started.
        for (int row : rows) {
            click(mine, row);
            Intent next = shadowOf(mine).getNextStartedActivity();
            assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        }
    }

    @Test
    public void callsTheHotlineFromTheServerAfterAsking() {
        final MineActivity mine = open(MineActivity.class);
        waitFor("the hotline", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The number only appears once the server replies, so the dial check waits for it
                // first.
                return text(mine, R.id.tv_tel_num).equals("400-800-8000");
            }
        });
        click(mine, R.id.rl_mine_service_hotline);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(texts(ask.getWindow().getDecorView()).contains(string(R.string.mine_call)));
        // Confirming with button1 must start ACTION_CALL with a tel: URI built from the number the
        // server sent.
        ask.findViewById(android.R.id.button1).performClick();
        Intent call = shadowOf(mine).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:400-800-8000"), call.getData());
    }

    @Test
    public void uploadsAPhotoCroppedFromTheCameraOrGalleryAndShowsIt() throws Exception {
        // The camera path writes to a file whose path comes from the capture intent, so external
        // storage is marked mounted first.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        login();
        final MineActivity mine = open(MineActivity.class);
        Intent camera = choose(mine, R.id.takePic);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The test acts as the camera: it writes the server's head.png into the EXTRA_OUTPUT file
        // and then returns RESULT_OK with no data intent.
        File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        Files.write(photo.toPath(), server.file("/img/head.png"));
        shadowOf(mine).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(mine).getNextStartedActivityForResult().intent;
        // The crop request must point at that same file and ask for an output width of 300.
        assertEquals(Uri.fromFile(photo), crop.getData());
        assertEquals(300, crop.getIntExtra("outputX", 0));

        // The crop result is a 300 x 300 bitmap in the "data" extra, matching the requested
        // outputX.
        Bitmap cropped = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        shadowOf(mine).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        waitForTip(string(R.string.mine_userImg_unload_success));
        final String head = server.user(TEL).headImg;
        assertTrue(head, head.startsWith("/upload/head/"));
        // The uploaded bytes equal what the photo file now holds yet differ from head.png, which
        // was written there first, so the cropped bitmap must have replaced the photo's contents
        // before the upload.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), server.file(head));
        assertFalse(Arrays.equals(server.file("/img/head.png"), server.file(head)));
        // The drawee's controller names its image request, whose hash covers the source URI.
        final String shown = ImageRequest.fromUri("http://www.mall-server.example:80" + head).toString();
        // Polls until the drawee's controller description contains that request, which happens
        // only after the screen is given the new URL.
        waitFor("the new head image", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((SimpleDraweeView) mine.findViewById(R.id.img_user_login)).getController().toString().contains(shown);
            }
        });

        // The gallery case inserts a MediaStore image row and reads back its DATA path to build
        // the file URI the crop is expected to receive.
        ContentValues image = new ContentValues();
        image.put(MediaStore.Images.Media.DISPLAY_NAME, "picked.png");
        image.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        ContentResolver media = RuntimeEnvironment.getApplication().getContentResolver();
        Uri row = media.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
        Cursor file = media.query(row, new String[] {MediaStore.Images.Media.DATA}, null, null, null);
        file.moveToFirst();
        Uri picked = Uri.fromFile(new File(file.getString(0)));
        file.close();
        Intent gallery = choose(mine, R.id.selectFrom);
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        // The pick result carries the row's content URI, while the crop that follows must get the
        // file URI, so the screen has to resolve the row to its path.
        shadowOf(mine).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(row));
        assertEquals(picked, shadowOf(mine).getNextStartedActivityForResult().intent.getData());
    }

    /**
     * Taps the head image, requires its popup menu to be showing, clicks the item with the given
     * id (takePic or selectFrom) and returns the intent that item started for a result.
     */
    private Intent choose(MineActivity mine, int item) {
        click(mine, R.id.img_user_login);
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        menu.getContentView().findViewById(item).performClick();
        return shadowOf(mine).getNextStartedActivityForResult().intent;
    }
}
