package com.ixderia.securechat.screens;

import com.ixderia.securechat.SecureChat;
import com.ixderia.securechat.connection.ChatService;
import com.ixderia.securechat.session.UserAccount;
import com.ixderia.securechat.storage.PasswordHasher;

/** The state a login leaves behind (as AsmackModel.startService restores it): the account set, its store open,
 * its folders made (AsmackModel.initAccount). */
final class SignedIn {
    static final String LOGIN = "judy@localhost";

    private SignedIn() {
    }

    static UserAccount account() throws Exception {
        SecureChat.ensureInitialized();
        ChatService model = SecureChat.getModel();
        UserAccount account = new UserAccount(LOGIN, "secret1");
        account.setStatusText(PasswordHasher.hashPassword(LOGIN, "secret1"));
        account.setDomain("localhost");
        model.subscribeRoom(account);
        com.ixderia.securechat.crypto.AppFiles.ensureDirectories(SecureChat.getAppContext(), account.getJid());
        if (!model.hasUnread()) {
            throw new IllegalStateException("store did not open");
        }
        return account;
    }

    /**
     * A tap. ButterKnife's click guard is one static flag, re-armed by a runnable posted to the
     * tapped view; when that view's screen is gone before the runnable runs, every later tap in
     * this JVM would be dropped, so the flag is re-armed first.
     */
    static void click(android.view.View view) {
        try {
            java.lang.reflect.Field enabled = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
            enabled.setAccessible(true);
            enabled.setBoolean(null, true);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        view.performClick();
    }

    /** Lets background work finish and its results reach the main thread. */
    static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
        }
    }
}
