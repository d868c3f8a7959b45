/*
 * Re-encrypts the stored attachments from the old key to the new one off the main thread, and
 * ignores back while the work runs. start passes both keys and the open-main flag as extras.
 * onCreate starts the work, and both the success and error paths end in onDone, which shows a
 * toast with the outcome, opens NavigationActivity if asked, and finishes. The subscription is
 * kept so that onDestroy can unsubscribe.
 */
package com.ixderia.securechat.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ixderia.securechat.R;
import com.ixderia.securechat.SecureChat;
import com.ixderia.securechat.crypto.DataReencryptor;

import biz.calnovan.Logger;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Shows progress while the stored attachments are re-encrypted from the old key to the new one
 * after the security lock changed, then goes on to the main screen when asked to.
 */
public class ReEncryptAttachmentsActivity extends BaseMaterialActivity {

    private static final String EXTRA_OLD_KEY = "ReEncryptAttachmentsActivity.EXTRA_OLD_KEY";
    private static final String EXTRA_NEW_KEY = "ReEncryptAttachmentsActivity.EXTRA_NEW_KEY";
    private static final String EXTRA_OPEN_MAIN = "ReEncryptAttachmentsActivity.EXTRA_OPEN_MAIN";

    private Subscription subscription;

    public static void start(Activity activity, String oldKey, String newKey, boolean openMainScreen) {
        activity.startActivity(new Intent(activity, ReEncryptAttachmentsActivity.class)
                .putExtra(EXTRA_OLD_KEY, oldKey)
                .putExtra(EXTRA_NEW_KEY, newKey)
                .putExtra(EXTRA_OPEN_MAIN, openMainScreen));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reencrypt_attachments);
        // There is no savedInstanceState check, so a recreated activity starts the job again with
        // the same extras.
        reEncrypt();
    }

    private void reEncrypt() {
        ReEncryptRunnable.lambdaFactory$(this).run();
    }

    static void lambda$reEncrypt$1(ReEncryptAttachmentsActivity activity) {
        Intent intent = activity.getIntent();
        // subscribeOn runs the work on the io scheduler, and observeOn delivers the Boolean result
        // or the error on the main thread, where onDone shows a toast and starts activities.
        activity.subscription = DataReencryptor.reencryptAsync(activity, intent.getStringExtra(EXTRA_OLD_KEY),
                intent.getStringExtra(EXTRA_NEW_KEY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ReEncryptBooleanConsumer.lambdaFactory$(activity), ReEncryptErrorConsumer.lambdaFactory$(activity));
    }

    static void lambda$null$2(ReEncryptAttachmentsActivity activity, Boolean done) {
        activity.onDone(done);
    }

    static void lambda$null$3(ReEncryptAttachmentsActivity activity, Throwable error) {
        Logger.error(error);
        // An error is logged and treated as a failed run, so the screen still closes and, if
        // asked, opens the main screen.
        activity.onDone(false);
    }

    private void onDone(boolean success) {
        SecureChat.getInstance().showToastRes(success ? R.string.reencrypt_attachments_done : R.string.reencrypt_attachments_failed);
        // The main screen opens after a failure too; only this flag decides.
        if (getIntent().getBooleanExtra(EXTRA_OPEN_MAIN, false)) {
            startActivity(new Intent(this, NavigationActivity.class));
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // The attachments must not be left half re-encrypted.
    }

    @Override
    protected void onDestroy() {
        // The null check covers destruction before the subscription was set; unsubscribing keeps
        // the result from reaching the destroyed activity.
        if (subscription != null) {
            subscription.unsubscribe();
        }
        super.onDestroy();
    }
}
