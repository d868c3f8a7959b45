/*
 * A shared, stateless Func1 that casts each item to ChatMessage and returns
 * MultiUserChatPresenter.mapMessage of it; any other input throws ClassCastException.
 */
package com.ixderia.securechat.muc.mvp;

import com.ixderia.securechat.data.message.ChatMessage;

import rx.functions.Func1;

final class PresenterItemFunc implements Func1 {

    final private static PresenterItemFunc INSTANCE = new PresenterItemFunc();

    private PresenterItemFunc() {
    }

    public static Func1 instance() {
        return INSTANCE;
    }

    @Override
    public Object call(Object m) {
        return MultiUserChatPresenter.mapMessage((ChatMessage) m);
    }
}
