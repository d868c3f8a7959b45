/*
 * Walks the avatar change on the edit-profile screen from start to end. A real PNG is written to
 * the cache, and the picker dialog's photo choice starts a content request, which is answered with
 * that file. The crop screen is then built from the request that the edit screen starts, and its
 * result is handed back. The test ends only when the signed-in account's avatar file holds bytes.
 */
package com.ixderia.securechat.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;

import com.ixderia.securechat.R;
import com.ixderia.securechat.activity.CropImageActivity;
import com.ixderia.securechat.activity.EditMyAccountActivity;
import com.ixderia.securechat.dialog.SelectAvatarPickerDialog;
import com.ixderia.securechat.session.UserAccount;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class EditProfileTest {
    @Test
    public void avatarPickedAndCropped() throws Exception {
        UserAccount account = SignedIn.account();
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        // A solid blue 64 by 48 image gives the cropper real pixels to decode.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        ActivityController<EditMyAccountActivity> c = Robolectric.buildActivity(EditMyAccountActivity.class).setup();
        EditMyAccountActivity edit = c.get();
        ShadowActivity shadow = shadowOf(edit);
        SignedIn.click(edit.findViewById(R.id.image_button_change_avatar));
        // The picker is shown as a fragment, so pending transactions must run before it can be
        // found by tag.
        edit.getSupportFragmentManager().executePendingTransactions();
        SelectAvatarPickerDialog chooser = (SelectAvatarPickerDialog) edit.getSupportFragmentManager()
                .findFragmentByTag("SelectAvatarPickerDialog");
        chooser.onClick(chooser.getDialog(), 1); // "choose photo"
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // Answers the content request with a file Uri to the saved PNG, after which the edit
        // screen is expected to start the crop screen.
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
        ActivityController<CropImageActivity> cc = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup();
        // The crop view is used only once its progress overlay is gone.
        SignedIn.waitFor(() -> cc.get().findViewById(R.id.include_progress).getVisibility() == View.GONE);
        SignedIn.click(cc.get().findViewById(R.id.fab_crop));
        SignedIn.waitFor(() -> cc.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(cc.get()).getResultCode());
        Intent cropped = shadowOf(cc.get()).getResultIntent();
        // The cropped image comes back as a Uri in the result data.
        assertNotNull(cropped.getData());
        cc.pause().stop().destroy();

        shadow.receiveResult(crop.intent, Activity.RESULT_OK, cropped);
        File avatar = com.ixderia.securechat.crypto.AppFiles.getAvatarFile(edit, account.getJid());
        // Polls because the avatar file may be written after the result is handled.
        SignedIn.waitFor(() -> avatar.length() > 0);
        assertTrue(avatar.length() > 0);
        c.pause().stop().destroy();
    }
}
