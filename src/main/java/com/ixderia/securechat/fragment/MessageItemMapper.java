package com.ixderia.securechat.fragment;

import com.ixderia.securechat.vcard.MessageMapper;
import com.ixderia.securechat.contacts3.Contact;

import rx.functions.Func1;

/**
 * Shared stateless Func1 returning MessageMapper.toVCardXmlString for a Contact; input that isn't
 * a Contact fails the cast.
 */
final class MessageItemMapper implements Func1 {
    private static final MessageItemMapper instance = new MessageItemMapper();

    private MessageItemMapper() {

    }

    public static Func1 getInstance() {
        return instance;
    }

    @Override
    public Object call(Object input) {
        return MessageMapper.toVCardXmlString((Contact) input);
    }
}
