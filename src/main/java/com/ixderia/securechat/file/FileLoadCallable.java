/*
 * Wraps a FileOpener decryptFile call in a Callable, so decrypting a message to a path can be
 * handed to anything that accepts a Callable. The factory captures the loader, message and path,
 * and call forwards them unchanged.
 */
package com.ixderia.securechat.file;

import com.ixderia.securechat.message.Message2;

import java.util.concurrent.Callable;

final class FileLoadCallable implements Callable {
    private final FileOpener loader;
    private final Message2 attachment;
    private final String path;

    private FileLoadCallable(FileOpener loader, Message2 attachment, String path){
        this.loader = loader;
        this.attachment = attachment;
        this.path = path;
    }

    public static Callable create(FileOpener loader, Message2 attachment, String path){
        return new FileLoadCallable(loader, attachment, path);
    }

    @Override
    public Object call() throws Exception {
        return loader.decryptFile(attachment, path);
    }
}
