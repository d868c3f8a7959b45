/*
 * Tests the app's security lock screens. The first test sets a lock through the set screen, where
 * a two-digit lock is rejected and 1234 is stored as its SHA-256 hex. It then changes the lock
 * through the settings page, where a wrong old lock leaves the stored hash as it was. The
 * reEncrypt helper starts the attachment re-encryption screen with an old and a new key and a flag
 * to open the main screen. Two tests show that this screen finishes and starts NavigationActivity
 * whether re-encryption succeeds or fails, differing only in the toast.
 */
package com.ixderia.securechat.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.widget.EditText;

import com.ixderia.securechat.R;
import com.ixderia.securechat.activity.ChangeSecurityLockActivity;
import com.ixderia.securechat.activity.LoginScreenActivity;
import com.ixderia.securechat.activity.NavigationActivity;
import com.ixderia.securechat.activity.ReEncryptAttachmentsActivity;
import com.ixderia.securechat.activity.SetSecurityLockActivity;
import com.ixderia.securechat.activity.SettingsHostActivity;
import com.ixderia.securechat.database.SecureChatProvider;
import com.ixderia.securechat.storage.AppSettings;
import com.ixderia.fingerprint.PasswordHasher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SecurityLockTest {

    /**
     * Fills an EditText of the given activity, keeping the many form entries short.
     */
    private static void type(android.app.Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void setThenChangeLock() throws Exception {
        SignedIn.account();
        // as NavigationActivity.checkSecurityLock starts it
        Intent set = new Intent(RuntimeEnvironment.getApplication(), SetSecurityLockActivity.class)
                .putExtra("is_set_password_activity", true).putExtra("should_reencrypt_db", false);
        // should_reencrypt_db false keeps database re-encryption out of this run.
        ActivityController<SetSecurityLockActivity> c = Robolectric.buildActivity(SetSecurityLockActivity.class, set).setup();
        SetSecurityLockActivity screen = c.get();
        // Two digits fall under the minimum length, so the screen shows the min-length error on
        // the first field and stays open.
        type(screen, R.id.set_security_password_enter_pass_pe, "12");
        type(screen, R.id.set_security_password_confirm_pass_pe, "12");
        SignedIn.click(screen.findViewById(R.id.set_security_password_set_tv));
        assertEquals(screen.getString(R.string.security_password_min_length_error),
                String.valueOf(((TextInputLayout) screen.findViewById(R.id.set_security_password_enter_pass_til)).getError()));
        assertTrue(!screen.isFinishing());

        type(screen, R.id.set_security_password_enter_pass_pe, "1234");
        type(screen, R.id.set_security_password_confirm_pass_pe, "1234");
        SignedIn.click(screen.findViewById(R.id.set_security_password_set_tv));
        // Stored as the SHA-256 hex of the typed lock, not as the digits themselves.
        assertEquals(PasswordHasher.sha256Hex("1234"), AppSettings.getLock());
        // The lock is flagged as a PIN.
        assertTrue(AppSettings.isLockPin());
        assertEquals(LoginScreenActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
        c.pause().stop().destroy();
        // Turns the user-logout setting off again before the settings screens are built.
        AppSettings.setUserLogout(false);

        // Settings > Security > change lock
        ActivityController<SettingsHostActivity> page = Robolectric.buildActivity(SettingsHostActivity.class,
                new Intent().putExtra("BUNDLE_SETTINGS_FRAGMENT", 4)).setup();
        // Clicking the change-lock entry starts ChangeSecurityLockActivity, and its intent is
        // replayed into a real controller.
        SignedIn.click(page.get().findViewById(R.id.view_change_security_password));
        Intent change = shadowOf(page.get()).getNextStartedActivity();
        ActivityController<ChangeSecurityLockActivity> cc = Robolectric.buildActivity(ChangeSecurityLockActivity.class, change).setup();
        ChangeSecurityLockActivity changer = cc.get();
        // 9999 is not the current lock, so the first attempt leaves the screen open and the stored
        // hash still that of 1234.
        type(changer, R.id.edittext_old_password, "9999");
        type(changer, R.id.edittext_new_password, "5678");
        type(changer, R.id.edittext_confirm, "5678");
        SignedIn.click(changer.findViewById(R.id.btn_change_lock));
        assertTrue(!changer.isFinishing());
        assertEquals(PasswordHasher.sha256Hex("1234"), AppSettings.getLock());
        // Only the old field is corrected; the new and confirm fields still hold 5678.
        type(changer, R.id.edittext_old_password, "1234");
        SignedIn.click(changer.findViewById(R.id.btn_change_lock));
        assertTrue(changer.isFinishing());
        assertEquals(PasswordHasher.sha256Hex("5678"), AppSettings.getLock());
        // The chats still read the store.
        assertNotNull(RuntimeEnvironment.getApplication().getContentResolver()
                .query(SecureChatProvider.messagesUri, null, null, null, null));
        cc.pause().stop().destroy();
        page.pause().stop().destroy();
    }

    /** The re-encrypt screen as a changed security lock starts it. */
    static ActivityController<ReEncryptAttachmentsActivity> reEncrypt() {
        // The extras carry an old and a new key and ask for the main screen once re-encryption is
        // done.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ReEncryptAttachmentsActivity.class)
                .putExtra("ReEncryptAttachmentsActivity.EXTRA_OLD_KEY", "old-key")
                .putExtra("ReEncryptAttachmentsActivity.EXTRA_NEW_KEY", "new-key")
                .putExtra("ReEncryptAttachmentsActivity.EXTRA_OPEN_MAIN", true);
        return Robolectric.buildActivity(ReEncryptAttachmentsActivity.class, start).setup();
    }

    @Test
    public void reEncryptProgressGoesOnToMainScreen() throws Exception {
        SignedIn.account();
        ActivityController<ReEncryptAttachmentsActivity> c = reEncrypt();
        // Re-encryption runs until the screen finishes itself, so the test polls for that.
        SignedIn.waitFor(() -> c.get().isFinishing());
        assertTrue(c.get().isFinishing());
        // Success shows the done toast.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.reencrypt_attachments_done), ShadowToast.getTextOfLatestToast());
        assertEquals(NavigationActivity.class.getName(), shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
        c.pause().stop().destroy();
    }

    @Test
    public void reEncryptBeforeTheStoreIsOpenShowsTheFailureAndStillGoesOn() throws Exception {
        // no account signed in: the chats cannot be read, and the re-encryption ends in an error
        ActivityController<ReEncryptAttachmentsActivity> c = reEncrypt();
        // Polls for the same self-finish as in the success case.
        SignedIn.waitFor(() -> c.get().isFinishing());
        // A failure shows the failed toast, and the main screen is still started.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.reencrypt_attachments_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(NavigationActivity.class.getName(), shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
        c.pause().stop().destroy();
    }
}
