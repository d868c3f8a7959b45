/*
 * Builds an XMPP-over-TCP connection for a domain. connect registers the custom providers, sets
 * the global reply timeout and wraps the result of buildConfiguration in a new XMPPTCPConnection.
 * That configuration finds the server through DNS and requires TLS checked by a custom trust
 * manager.
 */
package com.ixderia.securechat.connection2;

import com.ixderia.securechat.bridge.SmackSetup;
import com.ixderia.securechat.ssl.DelegatingSslSocketFactory;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.jxmpp.jid.impl.JidCreate;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smack.util.DNSUtil;
import org.jivesoftware.smack.util.dns.HostAddress;

class XmppConnector extends AppLog {

    public XMPPTCPConnection connect(String domain)
            throws XMPPException, SmackException, KeyManagementException, NoSuchAlgorithmException, org.jxmpp.stringprep.XmppStringprepException {
        registerProviders();
        // This is a process-wide default of 20 * 1000 = 20000 ms, so it applies to every Smack
        // connection in the process, not just this one.
        SmackConfiguration.setDefaultReplyTimeout(20 * 1000);
        return new XMPPTCPConnection(buildConfiguration(domain));
    }

    XMPPTCPConnectionConfiguration buildConfiguration(String domain)
            throws XMPPException, SmackException, KeyManagementException, NoSuchAlgorithmException, org.jxmpp.stringprep.XmppStringprepException {

        XMPPTCPConnectionConfiguration.Builder builder = XMPPTCPConnectionConfiguration.builder();
        SmackSetup.prepare();
        // Resolves the XMPP service through DNS with DNSSEC off and keeps only the first result.
        // If resolution yields no address, get(0) throws IndexOutOfBoundsException.
        final HostAddress address = DNSUtil.resolveXMPPServiceDomain(
                domain, new ArrayList<>(), ConnectionConfiguration.DnssecMode.disabled).get(0);
        final String host = address.getFQDN();
        builder.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
        // The JID domain stays as given while host and port come from the resolved record, so the
        // server may run on a different machine.
        builder.setXmppDomain(JidCreate.domainBareFrom(domain));
        builder.setHost(host);
        builder.setPort(address.getPort());
        builder.setDebuggerEnabled(false);
        builder.setCompressionEnabled(true);
        builder.setSendPresence(false);
        SSLContext sslContext = SSLContext.getInstance("TLS");
        // With null key managers no client certificate is offered, and server certificates are
        // judged only by CertificateChecker.
        sslContext.init(null, new TrustManager[] {new DelegatingSslSocketFactory.CertificateChecker(true)}, new SecureRandom());
        builder.setCustomSSLContext(sslContext);
        return builder.build();
    }
}
