package com.ixderia.securechat.connection2;

import com.ixderia.securechat.bridge.SmackSetup;
import com.ixderia.securechat.bridge.ssl.SslHelper;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.d.a.a.d;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smack.util.DNSUtil;

class XmppConnector extends AppLog {

    public XMPPTCPConnection connect(String domain)
            throws XMPPException, SmackException, KeyManagementException, NoSuchAlgorithmException, org.d.b.c_2 {
        registerProviders();
        SmackConfiguration.setDefaultReplyTimeout(20 * 1000);
        return new XMPPTCPConnection(buildConfiguration(domain));
    }

    XMPPTCPConnectionConfiguration buildConfiguration(String domain)
            throws XMPPException, SmackException, KeyManagementException, NoSuchAlgorithmException, org.d.b.c_2 {

        XMPPTCPConnectionConfiguration.Builder builder = XMPPTCPConnectionConfiguration.builder();
        SmackSetup.prepare();
        final String host = DNSUtil.resolveXMPPServiceDomain(
                domain, new ArrayList<>(), ConnectionConfiguration.DnssecMode.disabled).get(0).getFQDN();
        builder.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
        builder.setXmppDomain(d.ld(host));
        builder.setHost(host);
        builder.setDebuggerEnabled(false);
        builder.setCompressionEnabled(true);
        builder.setSendPresence(false);
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(null, new TrustManager[] {new SslHelper.CertificateChecker(true)}, new SecureRandom());
        builder.setCustomSSLContext(sslContext);
        return builder.build();
    }
}
