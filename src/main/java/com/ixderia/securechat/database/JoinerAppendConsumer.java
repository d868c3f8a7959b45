/*
 * Consumer bound to one StringJoiner that adds each value, cast to CharSequence, as the next
 * element; it acts the same as JoinerAddConsumer, with the joiner's delimiter separating entries.
 */
package com.ixderia.securechat.database;

import java8.util.StringJoiner;
import java8.util.function.Consumer;

final class JoinerAppendConsumer implements Consumer {
    private final StringJoiner joiner;

    private JoinerAppendConsumer(final StringJoiner joiner) {
        this.joiner = joiner;
    }

    public static Consumer of(final StringJoiner joiner) {
        return new JoinerAppendConsumer(joiner);
    }

    @Override
    public void accept(final Object value) {
        this.joiner.add((CharSequence)value);
    }
}
