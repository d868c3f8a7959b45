/*
 * RxJava Action1 that passes each emitted File, together with the fragment captured by create, to
 * ChatFragment.handleFile; a non-null item that is not a File throws ClassCastException.
 */
package com.ixderia.securechat.fragment;

import java.io.File;

import rx.functions.Action1;

final class FileAction implements Action1 {

    private final ChatFragment chatFragment;

    private FileAction(ChatFragment chatFragment) {
        this.chatFragment = chatFragment;
    }

    public static Action1 create(ChatFragment chatFragment) {
        return new FileAction(chatFragment);
    }

    @Override
    public void call(Object o) {
        ChatFragment.handleFile(chatFragment, (File) o);
    }

}
