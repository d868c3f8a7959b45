/*
 * Saves and opens chat file attachments for the UI. Each entry point (actOnFile, actOnAll,
 * openFile) first checks that the attachment file exists. It then uses the file directly, or, when
 * the attachment reports being in the files dir, decrypts it on a computation thread through
 * decryptThenAction. The decrypted file comes back on the main thread to onFileDecrypted, which
 * opens it or registers it with the media scanner. The busy flag is set by onPreExecute and
 * cleared in onFileDecrypted, and while it is set all three entry points return at once.
 */
package com.ixderia.securechat.file;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.widget.Toast;

import com.ixderia.securechat.R;
import com.ixderia.securechat.SecureChat;
import com.ixderia.securechat.activity.ImageActivity;
import com.ixderia.securechat.crypto.AppFiles;
import com.ixderia.securechat.crypto.FileCrypto;
import com.ixderia.securechat.crypto.FileShareHelper;
import com.ixderia.securechat.crypto.MessageTypeResolver;
import com.ixderia.securechat.message.FileAttachment;
import com.ixderia.securechat.message.Message2;
import biz.calnovan.FileUtil;
import biz.calnovan.IntentUtils;
import biz.calnovan.Logger;

import java.io.File;
import java.io.IOException;
import java.util.Collection;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FileActionHandler implements FileActionListener {
    /**
     * Shared by all instances and reassigned by every constructor, so it holds the temp dir of the
     * most recently built handler's context; openFile decrypts into it.
     */
    private static String cacheRoot;

    private boolean busy;

    private Context mContext;
    private MediaFileListener listener;
    /**
     * One reusable toast, created with placeholder text; showToast swaps in the real message.
     */
    private Toast toast;

    public FileActionHandler(Context context, MediaFileListener listener) {
        mContext = context;
        this.listener = listener;
        toast = Toast.makeText(getContext(), R.string.empty_string, Toast.LENGTH_SHORT);
        cacheRoot = AppFiles.getTempDir(context).getAbsolutePath();
    }

    /**
     * Exposes the file through a granted Uri and grants access to each app that can handle the
     * view intent before starting it; NEW_TASK lets startActivity work from a non-Activity
     * context. With no handler, only a toast appears.
     */
    private void openExternally(String path, String mimeType) {
        Uri uri = FileShareHelper.grantFileUri(getContext(), new File(path));
        Intent intent = IntentUtils.createViewIntent(uri, mimeType);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (IntentUtils.isIntentResolvable(getContext(), intent)) {
            FileShareHelper.grantUriPermissions(getContext(), uri, IntentUtils.queryHandlers(getContext(), intent));
            getContext().startActivity(intent);
        } else {
            showToast(R.string.no_app_associated_with_file_type);
        }
    }

    private void decryptThenAction(SaveAction action,
                                   Message2 message,
                                   String destinationPath) {
        onPreExecute();
        // The callable runs on a computation thread and the result arrives on the main thread,
        // where onFileDecrypted clears busy and touches the UI; a null file is reported there as a
        // decryption error.
        Observable.fromCallable(() -> decryptToFile(message, destinationPath))
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(file -> onFileDecrypted(action, message, file));
    }

    /**
     * Rejects names that leave dir after canonicalization: with dir /sdcard/Download and name
     * ../x, the canonical target /sdcard/x lacks the /sdcard/Download/ prefix, so IOException is
     * thrown. The returned path is the plain concatenation, not the canonical one.
     */
    private static String resolveInDir(String dir, String name) throws IOException {
        File base = new File(dir).getCanonicalFile();
        File target = new File(base, name).getCanonicalFile();
        if (!target.getPath().startsWith(base.getPath() + File.separator)) {
            throw new IOException("Invalid file name: " + name);
        }
        return dir + File.separator + name;
    }

    /**
     * Copies the bytes unchanged; callers use it only for attachments outside the files dir, so
     * nothing is decrypted here.
     */
    private void saveDecrypted(Message2 attachment, String destinationPath) throws IOException {
        FileUtil.copyFileByPath(attachment.getAttachment().getPath(), destinationPath);
    }

    private void dispatchOpen(Message2 attachment, String destinationPath, String mime) {
        // The kind comes from the destination path, not the stored mime type; video and voice are
        // skipped when the listener is null, and unmatched kinds go to an external app with mime.
        switch (MessageTypeResolver.getTypeFromPath(destinationPath)) {
            case VIDEO:
                if (listener != null) listener.onVideoSelected(destinationPath, attachment);
                break;
            case PHOTO:
                ImageActivity.start(getContext(), attachment, destinationPath);
                break;
            case VOICE:
                if (listener != null) listener.onVoiceSelected(destinationPath, attachment);
                break;
            default:
                openExternally(destinationPath, mime);
        }
    }

    private void showToast(int message) {
        // While the toast is visible, new messages are dropped rather than queued, so only the
        // first of several rapid toasts is seen.
        if (!toast.getView().isShown()) {
            toast.setText(message);
            toast.show();
        }
    }

    private void scanMedia(File file) {
        // Notifies the media scanner both directly and by broadcast, so the saved file becomes
        // visible to media apps.
        MediaScannerConnection.scanFile(mContext, new String[]{file.getAbsolutePath()}, null, null);
        mContext.sendBroadcast(IntentUtils.createMediaScanIntent(Uri.fromFile(file)));
    }

    private Context getContext() {
        return mContext;
    }

    protected void onFileDecrypted(SaveAction action, Message2 attachment, File file) {
        // Cleared before any branch, so a later action is accepted even if opening fails;
        // onLoadingFinished likewise fires on success and failure.
        busy = false;
        String mime = attachment.getAttachment().getMime();
        if (file != null) {
            switch (action) {
                case OPEN:
                    dispatchOpen(attachment, file.getAbsolutePath(), mime);
                    break;
                case COPY:
                    scanMedia(file);
                    showToast(R.string.file_saved_successfully);
                    break;
            }
        } else {
            showToast(R.string.error_file_decrypting);
        }
        if (listener != null) listener.onLoadingFinished();
    }

    /**
     * A missing file shows a toast and counts as an error, as does an IOException. A success toast
     * appears unless every message failed. For example, 3 messages with 3 errors show no toast,
     * while 3 messages with 2 errors show the plural text. An empty collection shows nothing.
     */
    @Override
    public void actOnAll(String destinationPath, Collection<Message2> messages) {
        if (busy) return;
        int error = 0;
        for (Message2 m : messages) {
            FileAttachment attachment = m.getAttachment();
            File file = new File(attachment.getPath());
            if (!file.exists()) {
                showToast(R.string.file_does_not_exist);
                ++error;
                continue;
            }
            if (!attachment.isInFilesDir()) {
                try {
                    String dest = resolveInDir(destinationPath, m.getAttachment().getName());
                    saveDecrypted(m, dest);
                    scanMedia(new File(dest));
                } catch (IOException e) {
                    Logger.warn(e);
                    ++error;
                    showToast(R.string.error_file_decrypting);
                }
            } else {
                // Decryption is asynchronous, so its outcome is not counted in error; it also sets
                // busy, which does not stop this loop but blocks later calls.
                decryptThenAction(SaveAction.COPY, m, destinationPath);
            }
        }
        if (error < messages.size()) {
            int msg = messages.size() > 1 ? R.string.files_saved_successfully
                    : R.string.file_saved_successfully;
            showToast(msg);
        }
    }

    protected File decryptToFile(Message2 message, final String destinationPath) {
        SecureChat.prepare();
        return FileCrypto.decryptFileToDir(SecureChat.getModel(), message, destinationPath);
    }

    @Override
    public void actOnFile(String destinationDir, Message2 message) {
        if (busy) return;
        FileAttachment attachment = message.getAttachment();
        File file = new File(attachment.getPath());
        if (!file.exists()) {
            showToast(R.string.file_does_not_exist);
            return;
        }
        // Attachments outside the files dir are copied to a checked path under destinationDir; the
        // others are decrypted into destinationDir, with the toast coming later from
        // onFileDecrypted.
        if (!attachment.isInFilesDir()) {
            try {
                String destinationPath = resolveInDir(destinationDir, message.getAttachment().getName());
                saveDecrypted(message, destinationPath);
                showToast(R.string.file_saved_successfully);
                scanMedia(new File(destinationPath));
            } catch (IOException e) {
                Logger.warn(e);
                showToast(R.string.error_file_decrypting);
            }
        } else {
            decryptThenAction(SaveAction.COPY, message, destinationDir);
        }
    }

    @Override
    public void openFile(Message2 msg) {
        if (busy) return;
        FileAttachment attachment = msg.getAttachment();
        File file = new File(attachment.getPath());
        if (file.exists()) {
            // Files outside the files dir open in place; the others are decrypted into cacheRoot
            // first.
            if (!attachment.isInFilesDir()) {
                dispatchOpen(msg, attachment.getPath(), attachment.getMime());
            } else {
                decryptThenAction(SaveAction.OPEN, msg, cacheRoot);
            }
        } else {
            showToast(R.string.file_does_not_exist);
        }
    }

    protected void onPreExecute() {
        busy = true;
        if (listener != null) listener.onLoadingStarted();
    }

    /**
     * Selects what onFileDecrypted does with the decrypted file: OPEN dispatches it to a viewer,
     * COPY scans it and reports success.
     */
    enum SaveAction {
        OPEN, COPY
    }
}
