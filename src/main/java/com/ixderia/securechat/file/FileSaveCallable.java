/*
 * Wraps a FileOpener saveToDir call in a Callable, so saving a message to a path can be handed to
 * anything that accepts a Callable. The factory captures the loader, path and message, and call
 * forwards them unchanged.
 */
package com.ixderia.securechat.file;

import com.ixderia.securechat.message.Message2;

import java.util.concurrent.Callable;

final class FileSaveCallable implements Callable{
    private final FileOpener loader;
    private final String path;
    private final Message2 attachment;

    private FileSaveCallable(FileOpener loader, String path, Message2 attachment){
        this.loader = loader;
        this.path = path;
        this.attachment = attachment;
    }

    public static Callable create(FileOpener loader, String path, Message2 attachment){
        return new FileSaveCallable(loader, path, attachment);
    }

    @Override
    public Object call() throws Exception {
        return loader.saveToDir(path, attachment);
    }
}
