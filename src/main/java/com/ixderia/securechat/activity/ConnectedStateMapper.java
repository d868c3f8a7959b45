/*
 * Stateless Rx Func1 that maps a ChatService to the result of its isConnected().
 * ReEncryptPresenterImpl.observeConnection uses it to turn the app model into a connection flag.
 */
package com.ixderia.securechat.activity;

import com.ixderia.securechat.connection.ChatService;

import rx.functions.Func1;

final class ConnectedStateMapper implements Func1 {
    private static final ConnectedStateMapper INSTANCE = new ConnectedStateMapper();

    private ConnectedStateMapper() {
    }

    public static Func1 instance() {
        return INSTANCE;
    }

    @Override
    public Object call(Object model) {
        return ((ChatService) model).isConnected();
    }
}
