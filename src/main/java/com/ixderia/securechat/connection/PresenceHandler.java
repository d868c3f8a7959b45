/*
 * Applies incoming presence stanzas to the owner's contact state. processStanza does no work
 * itself and submits each stanza to the owner as a task. handlePresence splits the sender into a
 * bare JID and a local part, and sends the account's own presence to onPresenceChanged. For other
 * senders it moves the stored subscription status according to the presence type, then creates or
 * answers subscription requests. It then copies privacy flags and nickname onto the contact, and
 * finally clears the owner's cache. All state lives on the owner.
 */
package com.ixderia.securechat.connection;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smackx.nick.packet.Nick;
import org.jxmpp.util.XmppStringUtils;

import biz.calnovan.Logger;

import com.ixderia.securechat.bridge.packet.PresenceOptions;
import com.ixderia.securechat.contact.Contact;
import com.ixderia.securechat.privacyflags.PrivacyFlags;
import com.ixderia.securechat.service.ContactsSyncService;

class PresenceHandler implements StanzaListener {

    final AsmackModel owner;

    PresenceHandler(AsmackModel owner) {
        this.owner = owner;
    }

    /**
     * Static and given the listener explicitly. It asks ContactsSyncService to sync one JID for
     * the owner's account.
     */
    static void syncContact(PresenceHandler listener, String jid) {
        ContactsSyncService.requestSyncWithJid(listener.owner.account, jid);
    }

    /**
     * Precondition: the stanza must be a Presence, or the cast throws ClassCastException.
     */
    static void handlePresence(PresenceHandler listener, Stanza stanza) {
        Presence presence = (Presence) stanza;
        Presence.Type type = presence.getType();
        String from;
        // A missing sender becomes an empty string, so the parsing calls below never receive null.
        if (presence.getFrom() == null) {
            from = "";
        } else {
            from = presence.getFrom().toString();
        }
        String bareJid = XmppStringUtils.parseBareJid(from);
        String userName = XmppStringUtils.parseLocalpart(from);
        long flags = PresenceOptions.getFlags(presence);
        Logger.debug("Presence: %s %s %d ", bareJid, type, flags);
        // Presence from the account itself goes only to onPresenceChanged, and none of the contact
        // logic runs.
        if (listener.owner.account.getJid().equals(bareJid)) {
            // presence of the own account
            listener.owner.onPresenceChanged(presence);
        } else {
            // Before the roster is loaded, the sender is recorded in pendingRequests, but
            // handling still continues.
            if (!listener.owner.initialSyncDone) {
                listener.owner.pendingRequests.add(bareJid);
            }
            Contact contact = listener.owner.getContactById(bareJid);
            if (contact != null) {
                // Traces: a contact at 104 that sends available is accepted. A contact at 106 that
                // sends subscribe is a resubscribe. A subscribed presence always counts, whatever
                // the stored status.
                boolean accepted = contact.getSubscribeStatus() == 104 && type == Presence.Type.available;
                boolean subscribed = type == Presence.Type.subscribed;
                boolean resubscribe = type == Presence.Type.subscribe && contact.getSubscribeStatus() == 106;
                // Unsubscribe and unsubscribed go to the else branch. Any other type changes
                // nothing here unless it is a resubscribe.
                if (!accepted && !subscribed) {
                    if (type != Presence.Type.unsubscribe && type != Presence.Type.unsubscribed) {
                        if (resubscribe) {
                            contact.setSubscribeStatus(103);
                            listener.owner.dbStore.updateContact(listener.owner.account, contact, true);
                        }
                    } else {
                        // For a contact at 103, an unsubscribe or unsubscribed presence creates a
                        // room and returns. The subscribe, flag and nickname steps and clearCache
                        // are all skipped.
                        if (contact.getSubscribeStatus() == 103) {
                            listener.owner.createRoom(contact.getJid());
                            return;
                        }
                        contact.setSubscribeStatus(106);
                        listener.owner.dbStore.updateContact(listener.owner.account, contact, true);
                    }
                } else {
                    Logger.debug("%s processPacket Presence:: %s %s ", "Subscribe::", bareJid, type);
                    // Accepted or subscribed contacts move to 105, are saved, raise a notification
                    // and refresh the unread count.
                    contact.setSubscribeStatus(105);
                    listener.owner.dbStore.updateContact(listener.owner.account, contact, true);
                    listener.owner.notifier.notifyIncoming(false);
                    listener.owner.updateUnreadCount();
                    // The delay is in milliseconds, so the runnable is posted to run on the
                    // owner's handler about 6 seconds later.
                    listener.owner.handler.postDelayed(StringRunnable.create(listener, bareJid), 6000L);
                }
            }
            // Trace: a 106 contact that sends subscribe was set to 103 above, so it skips kickUser
            // here. A 104 contact that sends subscribe is not 103, so it gets kickUser.
            if (type == Presence.Type.subscribe) {
                if (contact == null) {
                    // subscription request from an unknown user
                    contact = new Contact();
                    ExtensionElement extension = presence.getExtension("http://jabber.org/protocol/nick");
                    if (extension != null) {
                        contact.setDefaultDisplayName(((Nick) extension).getName());
                    }
                    contact.setJid(bareJid);
                    contact.setDisplayName(userName);
                    contact.setRemoved(false);
                    contact.setSubscribeStatus(103);
                } else if (contact.getSubscribeStatus() != 103) {
                    // A contact the app asked for asks back: answered as the request row's approve does.
                    listener.owner.rosterApi.kickUser(listener.owner.account, bareJid);
                }
                // New and existing contacts alike are cached under the bare JID, saved, counted
                // toward unread, and followed by refreshConnection(false).
                listener.owner.contactsCache.put(bareJid, contact);
                listener.owner.dbStore.updateContact(listener.owner.account, contact, true);
                listener.owner.updateUnreadCount();
                listener.owner.refreshConnection(false);
            }
            if (contact != null) {
                // Zero or negative flags (a presence without them reads 0) leave the contact's
                // privacy flags as they were.
                if (flags > 0L) {
                    contact.copyFlags(new PrivacyFlags(flags));
                }
                // The nickname is applied to every known contact on each presence, not only on
                // subscribe.
                ExtensionElement extension = presence.getExtension("http://jabber.org/protocol/nick");
                if (extension != null) {
                    contact.setDefaultDisplayName(((Nick) extension).getName());
                }
                listener.owner.dbStore.countContact(listener.owner.account, contact);
            }
            // The cache is cleared for every presence from another sender, except on the early
            // return above.
            listener.owner.clearCache();
        }
    }

    @Override
    public void processStanza(Stanza stanza) throws SmackException.NotConnectedException {
        // The stanza is not processed inline. It is wrapped with this handler in a StanzaRunnable
        // and handed to owner.submitTask.
        owner.submitTask(StanzaRunnable.create(this, stanza));
    }
}
