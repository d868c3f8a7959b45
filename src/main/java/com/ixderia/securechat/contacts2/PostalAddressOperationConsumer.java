/*
 * Wraps ContactExporter.addPostalAddress as a Consumer for forEach over a contact's addresses.
 * Each accepted address is converted with toAddressTypeCode and appended to the shared operations
 * list under the fixed jid.
 */
package com.ixderia.securechat.contacts2;

import java.util.ArrayList;

import com.ixderia.securechat.contacts3.PostalAddress;

import java8.util.function.Consumer;

final class PostalAddressOperationConsumer implements Consumer<PostalAddress> {

    private final ArrayList operations;
    private final String jid;

    public static Consumer<PostalAddress> create(ArrayList operations, String jid) {
        return new PostalAddressOperationConsumer(operations, jid);
    }

    private PostalAddressOperationConsumer(ArrayList operations, String jid) {
        this.operations = operations;
        this.jid = jid;
    }

    @Override
    public void accept(PostalAddress postalAddress) {
        // postalAddress is dereferenced for its type before addPostalAddress checks for null, so
        // stream elements must not be null.
        ContactExporter.addPostalAddress(operations, postalAddress, ContactExporter.toAddressTypeCode(postalAddress.type), jid);
    }
}
