/*
 * Opens or copies chat attachments for the user. openFile, actOnFile and actOnAll first check that
 * the attachment's file exists; attachments outside the files dir are used directly, opened by
 * path or copied to the target folder, while those inside go through decryptAndOpen. That path
 * sets busy, runs decryptFile on the computation scheduler and delivers the File on the main
 * thread through OpenResultAction to onFileReady, which clears busy and dispatches or reports the
 * result. While busy is set the three entry points return without doing anything.
 */
package com.ixderia.securechat.file;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.widget.Toast;

import biz.calnovan.FileUtil;
import biz.calnovan.IntentUtils;

import com.ixderia.securechat.R;
import com.ixderia.securechat.SecureChat;
import com.ixderia.securechat.activity.ImageActivity;
import com.ixderia.securechat.message.FileAttachment;
import com.ixderia.securechat.message.Message2;
import com.ixderia.securechat.crypto.AppFiles;
import com.ixderia.securechat.crypto.FileCrypto;
import com.ixderia.securechat.crypto.FileShareHelper;
import com.ixderia.securechat.crypto.MessageTypeResolver;

import java.io.File;
import java.io.IOException;
import java.util.Collection;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FileOpener implements FileActionListener {
    /**
     * Optional; every use checks for null, so without it video and voice files are not opened and
     * loading callbacks are skipped.
     */
    private MediaFileListener listener;
    private Context mContext;
    /**
     * Static, so it is shared by all instances and each constructor overwrites it with the temp
     * dir of its own context; OPEN decryptions write there.
     */
    private static String cacheDir;
    /**
     * Set by onPreExecute and cleared only in onFileReady, so it spans one asynchronous
     * decryption.
     */
    private boolean busy;

    public FileOpener(Context context, MediaFileListener l) {
        this.mContext = context;
        this.listener = l;
        cacheDir = AppFiles.getTempDir(context).getAbsolutePath();
    }

    /**
     * Shares the file through a granted content Uri; NEW_TASK lets startActivity work from a
     * non-Activity context, and permissions are granted to the queried handlers only after
     * checking that the intent resolves.
     */
    private void openWithExternalApp(String path, String memeType) {
        Uri uri = FileShareHelper.grantFileUri(getContext(), new File(path));
        Intent intent = IntentUtils.createViewIntent(uri, memeType);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        if (IntentUtils.isIntentResolvable(getContext(), intent)){
            FileShareHelper.grantUriPermissions(getContext(), uri, IntentUtils.queryHandlers(getContext(), intent));
            getContext().startActivity(intent);
        }else {
            showToast(R.string.no_app_associated_with_file_type);
        }
    }

    // Copies the attachment into the given directory and returns the copy.
    File saveToDir(String dir, Message2 message) throws Exception {
        String path = targetPath(dir, message.getAttachment().getName());
        decryptTo(message, path);
        return new File(path);
    }

    /**
     * Keeps only the last name component so the result stays inside dir, e.g. dir
     * "/sdcard/Download" with name "docs/report.pdf" gives "/sdcard/Download/report.pdf"; null,
     * empty, "." and ".." throw IOException, which actOnFile and actOnAll turn into an error
     * toast.
     */
    private static String targetPath(String dir, String name) throws IOException {
        String base = name == null ? "" : new File(name).getName();
        if (base.isEmpty() || ".".equals(base) || "..".equals(base)) {
            throw new IOException("Invalid file name: " + name);
        }
        return dir + File.separator + base;
    }

    /**
     * onPreExecute runs first on the calling thread so busy is set before the asynchronous
     * decryption starts; the result reaches onFileReady on the main thread.
     */
    private void decryptAndOpen(final FileAction mode, Message2 message, String dir) {
        onPreExecute();
        Observable.fromCallable(DecryptCallable.create(this, message, dir))
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(OpenResultAction.create(this, mode, message));
    }

    /**
     * Copies the file at the attachment's stored path to path via FileUtil; used by saveToDir and
     * by the direct-copy branches of actOnFile and actOnAll.
     */
    private void decryptTo(Message2 message, String path) throws IOException {
        FileUtil.copyFileByPath(message.getAttachment().getPath(), path);
    }

    /**
     * Chooses the viewer from the type resolved from the path, not from the mime type: video and
     * voice go to the listener and are dropped if there is none, photos open ImageActivity,
     * anything else goes to an external app with memeType.
     */
    private void dispatchOpen(Message2 message, String path, String memeType){
        switch (MessageTypeResolver.getTypeFromPath(path)) {
            case VIDEO:
                if (listener != null) {
                    listener.onVideoSelected(path, message);
                }
            break;
            case PHOTO:
                ImageActivity.start(getContext(), message, path);
            break;
            case VOICE:
                if (listener != null) {
                    listener.onVoiceSelected(path, message);
                }
            break;
            default:
                openWithExternalApp(path, memeType);
        }
    }

    private void showToast(int resource){
        Toast.makeText(getContext(), resource, Toast.LENGTH_SHORT).show();
    }

    private void notifyMediaScanner(File file) {
        MediaScannerConnection.scanFile(mContext,
                new String[] { file.getAbsolutePath() },
                null,
                null);
        mContext.sendBroadcast(IntentUtils.createMediaScanIntent(Uri.fromFile(file)));
    }

    private Context getContext(){
        return mContext;
    }


    enum FileAction {
        OPEN, COPY
    }

    /**
     * Runs on the main thread as OpenResultAction's target; a null file shows a decryption error,
     * and onLoadingFinished is called in every case to pair with onLoadingStarted.
     */
    protected void onFileReady(FileAction mode, Message2 message, File file) {
        busy = false;
        String mimeType = message.getAttachment().getMime();
        if (file != null){
            switch (mode){
                case OPEN:
                    dispatchOpen(message, file.getAbsolutePath(), mimeType);
                break;
                case COPY:
                    showToast(R.string.file_saved_successfully);
                    notifyMediaScanner(file);
                break;
            }
        } else {
            showToast(R.string.error_file_decrypting);
        }
        if (listener != null) {
            listener.onLoadingFinished();
        }
    }

    @Override
    public void actOnAll(String targetDir, Collection<Message2> messages) {
        if (busy) {
            return;
        }
        for (Message2 m : messages) {
            FileAttachment attachment = m.getAttachment();
            File file = new File(attachment.getPath());
            if (!file.exists()) {
                showToast(R.string.file_does_not_exist);
            } else if (!attachment.isInFilesDir()) {
                try {
                    // IOException covers both an invalid name from targetPath and a failed copy;
                    // either only skips this message.
                    String target = targetPath(targetDir, m.getAttachment().getName());
                    decryptTo(m, target);
                    notifyMediaScanner(new File(target));
                } catch (IOException e) {
                    biz.calnovan.Logger.warn(e);
                    showToast(R.string.error_file_decrypting);
                }
            } else {
                decryptAndOpen(FileAction.COPY, m, targetDir);
            }
        }
    }

    protected File decryptFile(Message2 message, String targetDir) {
        return FileCrypto.decryptFileToDir(SecureChat.getModel(),
                message, targetDir);
    }

    @Override
    public void actOnFile(String targetDir, Message2 message) {
        if (busy) {
            return;
        }
        FileAttachment attachment = message.getAttachment();
        File file = new File(attachment.getPath());
        if (!file.exists()) {
            showToast(R.string.file_does_not_exist);
        } else if (!attachment.isInFilesDir()) {
            try {
                String target = targetPath(targetDir, message.getAttachment().getName());
                decryptTo(message, target);
                showToast(R.string.file_saved_successfully);
                notifyMediaScanner(new File(target));
            } catch (IOException e) {
                biz.calnovan.Logger.warn(e);
                showToast(R.string.error_file_decrypting);
            }
        } else {
            decryptAndOpen(FileAction.COPY, message, targetDir);
        }
    }

    /**
     * Nothing is read or written until the result is subscribed, and this path bypasses busy and
     * the listener callbacks.
     */
    public Observable<File> createDecryptObservable(String targetDir, Message2 message){
        return Observable.just(message.getAttachment())
                .flatMap( DecryptFlatMapFunc.create(this, message, targetDir));
    }

    @Override
    public void openFile(Message2 message) {
        if (busy) {
            return;
        }
        FileAttachment attachment = message.getAttachment();
        File file = new File(attachment.getPath());
        if (!file.exists()) {
            showToast(R.string.file_does_not_exist);
        } else if (!attachment.isInFilesDir()) {
            dispatchOpen(message, attachment.getPath(), attachment.getMime());
        } else {
            decryptAndOpen(FileAction.OPEN, message, cacheDir);
        }
    }

    protected void onPreExecute(){
        busy = true;
        if (listener != null){
            listener.onLoadingStarted();
        }
    }
}
