/*
 * Registers the parsers Smack uses to turn the custom IQ children and the seen extension into
 * objects. XmppConnector calls this on each connect, before any stanza can arrive.
 */
package com.ixderia.securechat.connection2;

import com.ixderia.securechat.contactbook.ContactBookProvider;
import com.ixderia.securechat.contactbook.ContactBookVersionsProvider;
import com.ixderia.securechat.iq.NameHandlerIqProvider;
import com.ixderia.securechat.iq.PrivateNickIqProvider;
import com.ixderia.securechat.seen.SeenExtension;

import org.jivesoftware.smack.provider.ProviderManager;

abstract class AppLog {

    /**
     * ProviderManager is a process-wide registry keyed by element name plus namespace, so both
     * contact book providers share the element name item and differ only by namespace.
     */
    protected void registerProviders(){
        ProviderManager.addIQProvider("query", "jabber:iq:namehandler", new NameHandlerIqProvider());
        ProviderManager.addIQProvider("query", "jabber:iq:private", new PrivateNickIqProvider());
        ProviderManager.addIQProvider("item", "custom:iq:contactBook", ContactBookProvider.INSTANCE);
        ProviderManager.addIQProvider("item", "custom:iq:contactBook:versions", ContactBookVersionsProvider.INSTANCE);
        ProviderManager.addExtensionProvider("seen", "status:seen", new SeenExtension.SeenExtensionProvider());
    }

}
