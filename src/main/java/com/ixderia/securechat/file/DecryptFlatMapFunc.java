/*
 * Rx flatMap step used by FileOpener.createDecryptObservable to turn a message's attachment into a
 * deferred file operation; it picks one of two callables by where the attachment lives, and
 * nothing runs until the returned Observable is subscribed.
 */
package com.ixderia.securechat.file;

import com.ixderia.securechat.message.FileAttachment;
import com.ixderia.securechat.message.Message2;

import java.io.File;

import rx.Observable;
import rx.functions.Func1;

final class DecryptFlatMapFunc implements Func1<FileAttachment, Observable<File>> {
    private final FileOpener opener;
    private final Message2 message;
    private final String dir;

    private DecryptFlatMapFunc(FileOpener controller, Message2 message, String dir) {
        this.opener = controller;
        this.message = message;
        this.dir = dir;
    }

    public static Func1<FileAttachment, Observable<File>> create(FileOpener controller, Message2 message, String dir){
        return new DecryptFlatMapFunc(controller, message, dir);
    }

    @Override
    public Observable<File> call(FileAttachment attachment) {
        // Attachments in the files dir go through FileLoadCallable, others through
        // FileSaveCallable; the two factories take dir and message in different order.
        return (attachment.isInFilesDir()) ?
            Observable.fromCallable(FileLoadCallable.create(opener, message, dir)) :
            Observable.fromCallable(FileSaveCallable.create(opener, dir, message));
    }

}
