/*
 * Rx onNext action that decryptAndOpen subscribes with; that chain observes on the Android main
 * thread, so the decrypted File reaches FileOpener.onFileReady there together with the mode and
 * message captured at creation.
 */
package com.ixderia.securechat.file;

import com.ixderia.securechat.message.Message2;

import java.io.File;

import rx.functions.Action1;

final class OpenResultAction implements Action1<File> {
    private final FileOpener opener;
    private final FileOpener.FileAction mode;
    private final Message2 message;

    private OpenResultAction(FileOpener opener, FileOpener.FileAction mode, Message2 message) {
        this.opener = opener;
        this.mode = mode;
        this.message = message;
    }

    public static Action1<File> create(FileOpener opener, FileOpener.FileAction mode, Message2 message){
        return new OpenResultAction(opener, mode, message);
    }

    @Override
    public void call(File file) {
        opener.onFileReady(mode, message, file);
    }
}
