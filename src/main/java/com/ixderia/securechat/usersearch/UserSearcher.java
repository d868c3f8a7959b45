/*
 * Looks up full JIDs for a username through Smack user search: searchUsers picks a server name,
 * findSearchServices lists search services for it, querySearchService sends each of them a
 * Username search, and collectUsernames rewrites every hit as its local part at a DNS-resolved
 * domain. findJids first tries with an SRV lookup and retries without one only when nothing is
 * found, and findFirstJid picks the matching hit. The shared connection is connected on demand,
 * and each DNS lookup falls back to the connection's service name.
 */
package com.ixderia.securechat.usersearch;

import com.ixderia.securechat.crypto.JidUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import java8.util.function.Function;
import java8.util.function.Predicate;
import java8.util.stream.StreamSupport;

import biz.calnovan.Logger;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.util.DNSUtil;
import org.jivesoftware.smack.util.dns.HostAddress;
import org.jivesoftware.smack.util.dns.SRVRecord;
import org.jivesoftware.smackx.search.ReportedData;
import org.jivesoftware.smackx.search.UserSearchManager;
import org.jivesoftware.smackx.xdata.Form;
import org.jxmpp.jid.DomainBareJid;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.stringprep.XmppStringprepException;

public class UserSearcher {
    private final XMPPTCPConnection connection;
    private final String domain;
    private final UserSearchManager searchManager;

    public UserSearcher(XMPPTCPConnection connection, String domain) {
        this.connection = connection;
        this.domain = domain;
        this.searchManager = new UserSearchManager(connection);
    }

    private void collectUsernames(List<String> usernames, ReportedData reportedData, String _serviceName) {
        Iterator rowIterator = reportedData.getRows().iterator();
        while(rowIterator.hasNext()) {
            List<String> usernameList = ((ReportedData.Row)rowIterator.next()).getValues("Username");
            Iterator usernameIterator = usernameList.iterator();
            while(usernameIterator.hasNext()) {
                String username = (String)usernameIterator.next();
                String serviceName = JidUtils.getDomain(username);
                if (serviceName.isEmpty()) {
                    serviceName = _serviceName;
                }

                String domain = this.resolveServiceDomain(serviceName);
                Logger.debug("search username: " + username + "; serviceName: " + serviceName + ", domain: " + domain);
                int atIdx = username.indexOf("@");
                String localPart = atIdx != -1 ? username.substring(0, atIdx) : username;
                usernames.add(localPart + "@" + domain);
            }
        }

    }

    /**
     * XMPPException or interruption during connect or discovery is only logged, which can leave
     * the list empty, while SmackException and IOException propagate.
     */
    private Collection<String> findSearchServices(String serviceName) throws SmackException, IOException {
        Collection<String> searchServices = new ArrayList<String>();
        try {
            if (!this.connection.isConnected()) {
                this.connection.connect();
            }

            Iterator jidIterator = this.searchManager.getSearchServices().iterator();
            while(jidIterator.hasNext()) {
                DomainBareJid jid = (DomainBareJid)jidIterator.next();
                searchServices.add(jid.toString());
            }
        } catch (InterruptedException | XMPPException e) {
            Logger.error(e);
        }

        // fall back to the conventional service names when none were discovered or another server is searched
        if (searchServices.isEmpty() || !serviceName.equals(this.connection.getServiceName().toString())) {
            searchServices.add("search." + serviceName);
            searchServices.add("conference." + serviceName);
        }

        Logger.info("searchServices = " + JidUtils.collectionToString(searchServices));
        return searchServices;
    }

    /**
     * Takes the FQDN of the first host from DNSSEC-disabled XMPP server resolution, or the
     * connection's service name when nothing resolves.
     */
    private String resolveServiceDomain(final String serviceName) {
        return StreamSupport.stream(DNSUtil.resolveXMPPServerDomain(serviceName, new ArrayList<HostAddress>(), ConnectionConfiguration.DnssecMode.disabled)).findFirst().map(new Function<HostAddress, String>() {
            @Override
            public String apply(final HostAddress serv) {
                return serv.getFQDN();
            }
        }).orElse(this.connection.getServiceName().toString());
    }

    /**
     * The form is always fetched from search.<serviceName>, whatever service is, and the filled
     * answer is then sent to service. Logged XMPP, interruption or stringprep errors return null,
     * while not-connected and no-response errors propagate.
     */
    private ReportedData querySearchService(String username, String serviceName, String service) throws SmackException.NotConnectedException, SmackException.NoResponseException {
        String id = JidUtils.unqualifyIfDomain(username, serviceName);
        ReportedData reportedData = null;
        try {
            Form reportedForm = this.searchManager.getSearchForm(JidCreate.domainBareFrom("search." + serviceName)).createAnswerForm();
            reportedForm.setAnswer("Username", true);
            reportedForm.setAnswer("search", id);
            reportedData = this.searchManager.getSearchResults(reportedForm, JidCreate.domainBareFrom(service));
        } catch (XMPPException | InterruptedException | XmppStringprepException e) {
            Logger.error(e);
        }

        return reportedData;
    }

    /**
     * Queries the SRV records of the constructor's domain, not of the searched name, and returns
     * the target of the first record found.
     */
    private String lookupServerName() throws Exception {
        String qDNS = "_xmpp-server._tcp." + this.domain;
        return StreamSupport.stream(DNSUtil.getDNSResolver().lookupSRVRecords(qDNS, new ArrayList<HostAddress>(), ConnectionConfiguration.DnssecMode.disabled)).findFirst().map(new Function<SRVRecord, String>() {
            @Override
            public String apply(final SRVRecord serv) {
                return serv.getFQDN();
            }
        }).orElse(this.connection.getServiceName().toString());
    }

    /**
     * Matches on the name plus @, or on the whole name when it already contains @, so "user7"
     * matches "user7@x" but not "user70@x"; returns null when nothing matches.
     */
    public String findFirstJid(String username) throws Exception {
        List<String> jids = this.findJids(username);
        String idPrefix = username.contains("@") ? username : username + "@";
        return StreamSupport.stream(jids)
                .filter(new Predicate<String>() {
                    @Override
                    public boolean test(final String id) {
                        return id.startsWith(idPrefix);
                    }
                })
                .findFirst()
                .orElse(null);
    }

    public List<String> findJids(String username) throws Exception {
        List<String> usernames = this.searchUsers(username, true);
        return usernames.isEmpty() ? this.searchUsers(username, false) : usernames;
    }

    /**
     * Hits from every service are appended in order with no de-duplication. A name ending in the
     * fixed suffix below and containing @ is searched by its local part on that server; without an
     * @ it keeps the connection's service name, and because of the else-if it also skips the SRV
     * lookup.
     */
    public List<String> searchUsers(String usernameSuffix, boolean lookupDNSServer) throws Exception {
        LinkedList usernames = new LinkedList();
        String serviceName = this.connection.getServiceName().toString();
        String username = usernameSuffix;
        if (usernameSuffix.endsWith("im.messenger.example")) {
            int idx = usernameSuffix.indexOf("@");
            if (idx != -1) {
                serviceName = "im.messenger.example";
                username = usernameSuffix.substring(0, idx);
            }
        } else if (lookupDNSServer) {
            serviceName = this.lookupServerName();
        }

        Collection<String> searchServices = this.findSearchServices(serviceName);
        Logger.info("start search ; lookup SRV = " + lookupDNSServer);
        Iterator serviceIterator = searchServices.iterator();
        while(serviceIterator.hasNext()) {
            String service = (String)serviceIterator.next();
            Logger.info("search On : serviceName = " + service);
            ReportedData reportedData = this.querySearchService(username, serviceName, service);
            // A null result, which marks a logged failure, or data with no rows is skipped, so the
            // remaining services are still searched.
            if (reportedData != null && reportedData.getRows() != null) {
                this.collectUsernames(usernames, reportedData, serviceName);
            }
        }

        return usernames;
    }
}
