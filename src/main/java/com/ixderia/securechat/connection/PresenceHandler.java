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
import com.ixderia.securechat.common.presence.PresenceFlags;
import com.ixderia.securechat.contact.Contact;
import com.ixderia.securechat.service.ContactsSyncService;

/**
 * Receives presence stanzas and posts each one to the owner's task queue, where handlePresence
 * does the work.
 */
class PresenceHandler implements StanzaListener {

    final AsmackModel owner;

    PresenceHandler(AsmackModel owner) {
        this.owner = owner;
    }

    static void syncContact(PresenceHandler listener, String jid) {
        ContactsSyncService.syncContact(listener.owner.account, jid);
    }

    static void handlePresence(PresenceHandler listener, Stanza stanza) {
        Presence presence = (Presence) stanza;
        Presence.Type type = presence.getType();
        String from;
        if (presence.getFrom() == null) {
            from = "";
        } else {
            from = presence.getFrom().toString();
        }
        String bareJid = XmppStringUtils.parseBareJid(from);
        String userName = XmppStringUtils.parseLocalpart(from);
        long flags = PresenceOptions.getFlags(presence);
        Logger.debug("Presence: %s %s %d ", bareJid, type, flags);
        // Presence from the account itself goes only to onOwnPresence, and none of the contact
        // logic runs.
        if (listener.owner.account.getJid().equals(bareJid)) {
            // presence of the own account
            AsmackModel.onOwnPresence(listener.owner, presence);
        } else {
            // Before the roster is loaded, the sender is recorded in pendingPresences, but
            // handling still continues.
            if (!listener.owner.rosterLoaded) {
                listener.owner.pendingPresences.add(bareJid);
            }
            Contact contact = listener.owner.getContact(bareJid);
            if (contact != null) {
                // State 104 with available, or any subscribed, moves the contact to 105. It is
                // then saved and notified, and a sync is scheduled 6000 ms later.
                boolean accepted = contact.getState() == 104 && type == Presence.Type.available;
                boolean subscribed = type == Presence.Type.subscribed;
                // A subscribe while the contact is in state 106 puts it back to 103.
                boolean resubscribe = type == Presence.Type.subscribe && contact.getState() == 106;
                if (!accepted && !subscribed) {
                    if (type != Presence.Type.unsubscribe && type != Presence.Type.unsubscribed) {
                        if (resubscribe) {
                            contact.setState(103);
                            listener.owner.contactRepository.saveContact(listener.owner.account, contact, true);
                        }
                    } else {
                        // On unsubscribe or unsubscribed, a contact in state 103 is removed and
                        // handling stops. Any other contact goes to 106.
                        if (contact.getState() == 103) {
                            listener.owner.removeContact(contact.getJid());
                            return;
                        }
                        contact.setState(106);
                        listener.owner.contactRepository.saveContact(listener.owner.account, contact, true);
                    }
                } else {
                    Logger.debug("%s processPacket Presence:: %s %s ", "Subscribe::", bareJid, type);
                    contact.setState(105);
                    listener.owner.contactRepository.saveContact(listener.owner.account, contact, true);
                    listener.owner.notifier.onContactAccepted(listener.owner.account, bareJid);
                    listener.owner.notifyContactsChanged();
                    listener.owner.handler.postDelayed(ContactSyncRunnable.create(listener, bareJid), 6000L);
                }
            }
            // A subscribe from an unknown sender creates an unapproved contact in state 103. Known
            // or new, the contact is then stored, saved and the roster synced.
            if (type == Presence.Type.subscribe) {
                if (contact == null) {
                    // subscription request from an unknown user
                    contact = new Contact();
                    ExtensionElement extension = presence.getExtension("http://jabber.org/protocol/nick");
                    if (extension != null) {
                        contact.setNickname(((Nick) extension).getName());
                    }
                    contact.setJid(bareJid);
                    contact.setUsername(userName);
                    contact.setApproved(false);
                    contact.setState(103);
                }
                listener.owner.contacts.put(bareJid, contact);
                listener.owner.contactRepository.saveContact(listener.owner.account, contact, true);
                listener.owner.notifyContactsChanged();
                listener.owner.syncRoster(false);
            }
            if (contact != null) {
                // Negative flags leave the current presence flags unchanged.
                if (flags >= 0L) {
                    contact.setPresenceFlags(new PresenceFlags(flags));
                }
                ExtensionElement extension = presence.getExtension("http://jabber.org/protocol/nick");
                if (extension != null) {
                    contact.setNickname(((Nick) extension).getName());
                }
                listener.owner.contactRepository.refreshContact(listener.owner.account, contact);
            }
            // Presence listeners are notified even when the sender has no contact.
            listener.owner.notifyPresenceChanged();
        }
    }

    @Override
    public void processStanza(Stanza stanza) throws SmackException.NotConnectedException {
        owner.postTask(StanzaRunnable.create(this, stanza));
    }
}
