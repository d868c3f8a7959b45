package com.ixderia.securechat.bridge;

import com.ixderia.securechat.bridge.packet.MessageOptions;
import com.ixderia.securechat.bridge.packet.PresenceOptions;
import com.ixderia.securechat.xmpp.iq.ServerNotifyIq;
import com.ixderia.securechat.xmpp.iq.ServerPushIq;
import com.ixderia.securechat.xmpp.iq.TextIq;
import com.ixderia.securechat.xmpp.packet.DisplayNameStanza;
import com.ixderia.securechat.xmpp.packet.NoteStanza;
import com.ixderia.securechat.xmpp.packet.ProfileValueStanza;

import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.util.dns.dnsjava.DNSJavaResolver;
import org.xbill.DNS.Lookup;
import org.xbill.DNS.SimpleResolver;

import java.net.UnknownHostException;

import biz.calnovan.Logger;

/**
 * Smack set-up that must run before the first connection is built: installs the DNS resolver that DNSUtil uses
 * for the SRV look-up of the login's domain (dnsjava), and registers the providers of the server's own IQs and
 * of the message/presence option elements. The DNS server is the system's, or the "host:port" of the system
 * property dns.srv.server when set (the same setting the billing SRV look-ups use), read again on every call.
 */
public final class SmackSetup {

    private static boolean prepared;

    private SmackSetup() {
    }

    public static synchronized void prepare() {
        useConfiguredDnsServer();
        if (prepared) {
            return;
        }
        DNSJavaResolver.setup();
        ProviderManager.addIQProvider(ServerPushIq.ELEMENT, ServerPushIq.NAMESPACE,
                new TextIq.Provider<>(ServerPushIq::new));
        ProviderManager.addIQProvider(ServerNotifyIq.ELEMENT, ServerNotifyIq.NAMESPACE,
                new TextIq.Provider<>(ServerNotifyIq::new));
        ProviderManager.addIQProvider(NoteStanza.ELEMENT, NoteStanza.NAMESPACE,
                new TextIq.Provider<>(NoteStanza::new));
        ProviderManager.addIQProvider(DisplayNameStanza.ELEMENT, DisplayNameStanza.NAMESPACE,
                new TextIq.Provider<>(DisplayNameStanza::new));
        ProviderManager.addIQProvider(ProfileValueStanza.ELEMENT, ProfileValueStanza.NAMESPACE,
                new TextIq.Provider<>(ProfileValueStanza::new));
        ProviderManager.addExtensionProvider(MessageOptions.ELEMENT, MessageOptions.NAMESPACE,
                new MessageOptions.Provider());
        ProviderManager.addExtensionProvider(PresenceOptions.ELEMENT, PresenceOptions.NAMESPACE,
                new PresenceOptions.Provider());
        prepared = true;
    }

    private static void useConfiguredDnsServer() {
        Lookup.refreshDefault();
        String server = System.getProperty("dns.srv.server");
        int colon = server != null ? server.lastIndexOf(':') : -1;
        if (colon > 0) {
            try {
                SimpleResolver resolver = new SimpleResolver(server.substring(0, colon));
                resolver.setPort(Integer.parseInt(server.substring(colon + 1)));
                Lookup.setDefaultResolver(resolver);
            } catch (UnknownHostException | NumberFormatException e) {
                Logger.error(e);
            }
        }
    }
}
