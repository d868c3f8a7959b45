/*
 * Wraps ContactExporter.addEmail as a Consumer so that a stream of EmailAddress can be passed to
 * forEach. Each accepted address appends its insert to the shared operations list under the fixed
 * jid.
 */
package com.ixderia.securechat.contacts2;

import java.util.ArrayList;

import com.ixderia.securechat.contacts3.EmailAddress;

import java8.util.function.Consumer;

final class EmailOperationConsumer implements Consumer<EmailAddress> {

    private final ArrayList operations;
    private final String jid;

    public static Consumer<EmailAddress> create(ArrayList operations, String jid) {
        return new EmailOperationConsumer(operations, jid);
    }

    private EmailOperationConsumer(ArrayList operations, String jid) {
        this.operations = operations;
        this.jid = jid;
    }

    @Override
    public void accept(EmailAddress emailAddress) {
        // Type and address are passed through unchecked, and addEmail drops an empty address or a
        // null type.
        ContactExporter.addEmail(operations, emailAddress.getEmail(), emailAddress.getType(), jid);
    }
}
