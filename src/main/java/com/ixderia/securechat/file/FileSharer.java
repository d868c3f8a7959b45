/*
 * Prepares chat file attachments for sharing and reports a usable path through ShareCallback.
 * actOnFile refuses work while busy, when the file is missing, or when the service already has the
 * path registered. Otherwise it sends the message and either passes the original path at once or
 * first decrypts the file on a computation thread. onPreExecute sets busy and calls onStart, and
 * onFileReady clears busy and delivers the path, or null on failure, on the main thread.
 */
package com.ixderia.securechat.file;

import android.content.Context;
import android.widget.Toast;

import com.ixderia.securechat.R;
import com.ixderia.securechat.SecureChat;
import com.ixderia.securechat.crypto.FileCrypto;
import com.ixderia.securechat.connection.ChatService;
import com.ixderia.securechat.message.FileAttachment;
import com.ixderia.securechat.message.Message2;
import biz.calnovan.Logger;

import java.io.File;
import java.util.Collection;

import java8.util.Optional;

import rx.Single;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FileSharer implements FileActionListener {
    private boolean busy;
    private Context mContext;
    private ShareCallback callback;

    public FileSharer(Context context, ShareCallback callback) {
        this.mContext = context;
        this.callback = callback;
    }

    /**
     * Builds a new toast for each call, so repeated messages queue rather than replacing one
     * another.
     */
    private void showToast(int what) {
        Toast.makeText(getContext(), what, Toast.LENGTH_SHORT).show();
    }

    /**
     * Runs FileCrypto.decryptFileToDir into destinationPath and returns the resulting file. The
     * call blocks, so it is only used off the main thread here.
     */
    public static File getDecryptedFile(Message2 message, final String destinationPath) {
        return FileCrypto.decryptFileToDir(SecureChat.getModel(), message, destinationPath);
    }

    private void decryptAndShare(final Message2 message, final String destinationPath) {
        onPreExecute();
        // decrypt off the main thread, then hand the resulting path to the callback
        Single.fromCallable(() -> {
            File file = getDecryptedFile(message, destinationPath);
            // Sent only after decryption succeeds; if either step throws, the error handler logs
            // it and reports a null path.
            SecureChat.getModel().sendMessage(message);
            return file;
        })
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onFileReady, throwable -> {
                    Logger.error(throwable);
                    onFileReady(null);
                });
    }

    private Context getContext() {
        return mContext;
    }

    @Override
    public void actOnAll(final String destinationPath, final Collection<Message2> messages) {
        // Once one message starts decrypting, busy stays true until it finishes, so later messages
        // in the same call get the please-wait toast instead.
        for (Message2 m : messages) actOnFile(destinationPath, m);
    }

    @Override
    public void actOnFile(final String destinationPath, final Message2 message) {
        if (busy) {
            showToast(R.string.MSG_PLEASE_WAIT);
            return;
        }
        final FileAttachment attachment = message.getAttachment();
        final ChatService service = SecureChat.getModel();
        final File sourceFile = new File(attachment.getPath());
        Logger.debug("file: %s ; exists: %b", sourceFile.getAbsolutePath(), sourceFile.exists());
        if (!sourceFile.exists()) {
            showToast(R.string.file_does_not_exist);
            return;
        }
        // A path the service has registered is taken to be mid-send, so the message is not sent
        // again.
        if (service.isRegistered(attachment.getPath())) {
            showToast(R.string.file_is_sending);
        } else if (!attachment.isInFilesDir()) {
            // No decryption is needed, so the original path goes to the callback at once and
            // onStart is not called.
            service.sendMessage(message);
            callback.onPathReady(attachment.getPath());
        } else {
            decryptAndShare(message, destinationPath);
        }
    }

    @Override
    public void openFile(Message2 message2) {

    }

    protected void onFileReady(File file) {
        busy = false;
        if (callback != null) {
            // A null file becomes a null path, which tells the callback the work failed.
            String path = Optional.ofNullable(file)
                    .map(File::getAbsolutePath)
                    .orElse(null);
            callback.onPathReady(path);
        }
    }

    protected void onPreExecute() {
        busy = true;
        if (callback != null) callback.onStart();
    }

    /**
     * onStart fires before decryption begins; onPathReady receives the shareable path, or null
     * when decryption or sending threw.
     */
    public interface ShareCallback {
        void onPathReady(String path);

        void onStart();
    }
}
