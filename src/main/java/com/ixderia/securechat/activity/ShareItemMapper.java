package com.ixderia.securechat.activity;

import com.ixderia.securechat.vcard.MessageMapper;
import com.ixderia.securechat.contacts3.Contact;

import rx.functions.Func1;

/**
 * Stateless, so one shared instance is reused. Each element must be a contact card or the cast throws.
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
        return MessageMapper.toVCardString((Contact) p);
    }
}
