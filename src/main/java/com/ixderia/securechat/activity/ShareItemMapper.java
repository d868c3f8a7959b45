package com.ixderia.securechat.activity;

import com.ixderia.securechat.data.mapping.message.MessageMapper;
import com.ixderia.securechat.data.model.Message;

import rx.functions.Func1;

/**
 * Stateless, so one shared instance is reused. Each element must be a Message or the cast throws.
 */
final class ShareItemMapper implements Func1 {

    private static final ShareItemMapper INSTANCE = new ShareItemMapper();

    private ShareItemMapper() {
    }

    public static Func1 instance() {
        return INSTANCE;
    }

    @Override
    public Object call(Object p) {
        return MessageMapper.map((Message) p);
    }
}
