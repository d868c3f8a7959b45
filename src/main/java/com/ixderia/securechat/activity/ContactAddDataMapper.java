/*
 * Stateless Function that returns the data Uri of each Intent through Intent.getData(), which is
 * null when the Intent carries no data.
 */
package com.ixderia.securechat.activity;

import android.content.Intent;

import java8.util.function.Function;

final class ContactAddDataMapper implements Function {
    private static final ContactAddDataMapper INSTANCE = new ContactAddDataMapper();

    private ContactAddDataMapper() {
    }

    public static Function instance() {
        return INSTANCE;
    }

    @Override
    public Object apply(Object obj) {
        return ((Intent) obj).getData();
    }
}
