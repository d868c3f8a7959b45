/*
 * Wraps FileOpener.decryptFile so Observable.fromCallable can run it; decryptAndOpen subscribes on
 * the computation scheduler, so the decryption runs off the main thread and its File becomes the
 * emitted value.
 */
package com.ixderia.securechat.file;

import com.ixderia.securechat.message.Message2;

import java.io.File;
import java.util.concurrent.Callable;

final class DecryptCallable implements Callable<File> {
    private final FileOpener opener;
    private final Message2 message;
    private final String dir;

    private DecryptCallable(FileOpener controller, Message2 message, String dir) {
        this.opener = controller;
        this.message = message;
        this.dir = dir;
    }

    public static Callable<File> create(FileOpener controller, Message2 message, String dir){
        return new DecryptCallable(controller, message, dir);
    }

    @Override
    public File call() throws Exception {
        return opener.decryptFile(message, dir);
    }
}
