/*
 * Declares the storage operations the connection code uses for messages, contacts, conversations
 * and group-chat occupants. Entries are addressed by a UserAccount, by a jid, or by a timestamp
 * paired with a jid. The interface keeps no state and sets no call order, so storage details and
 * failure behavior belong to each implementation.
 */
package com.ixderia.securechat.connection;

import android.content.ContentProviderOperation;

import com.ixderia.securechat.contact.Contact;
import com.ixderia.securechat.message.Message2;
import com.ixderia.securechat.message.MessageType;
import com.ixderia.securechat.session.UserAccount;
import com.ixderia.securechat.muc.model.OccupantModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

public interface MessageStore {
    void        saveMessage          (Message2 message);
    /**
     * Takes the account as a plain jid string, while most members here take a UserAccount.
     */
    boolean     hasConversation      (            final String                        accountJid,
                                      final String                        jid);
    void                    updateStatus           (String                      jid,
                                                    String                      status);
    void                    updateName             (String                      jid,
                                                    String                      name);
    /**
     * The three insert variants add arguments in turn: first a flagged flag, then a deleted flag
     * as well. Each returns an int whose meaning the implementation defines.
     */
    int                     insertContact          (final UserAccount      account,
                                                    final Contact contact);
    int                     insertContactFlagged        (final UserAccount      account,
                                                         final Contact contact,
                                                         final boolean           flagged);
    int                     insertContactFlags     (final UserAccount      account,
                                                    final Contact contact,
                                                    final boolean           flagged,
                                                    final boolean           deleted);
    /**
     * Varargs, so callers may pass no capabilities and the implementation then gets an empty
     * array. The Set return means duplicate jids collapse into one.
     */
    Set<String>             getMemberJids         (final UserAccount          account,
                                                   final int...               capabilities);
    void                    setTimestamp           (final String                        jid,
                                                    final long                        timestamp);
    /**
     * Unlike the other setters, this one returns a boolean result to the caller.
     */
    boolean                 setMuted        (final UserAccount account, final String jid,final  boolean muted);
    int                     removeContact          (final UserAccount       account,
                                                    final Contact  contact);
    void                    updateContact          (final UserAccount        account,
                                                    final Contact  contact,
                                                    final boolean             synced);
    /**
     * markRead, setDelivered and setArchived share the (timestamp, jid, isRoom) shape, so an
     * implementation can treat a room and a one-to-one chat differently for the same jid.
     */
    void                    markRead               (final long                        timestamp,
                                                    final String                        jid,
                                                    final boolean                       isRoom);
    /**
     * Uses the same (timestamp, jid) pair as getMessages, updateBody and updateField, but without
     * the isRoom flag.
     */
    void                    deleteMessages         (final long                        timestamp,
                                                    final String                        jid);
    void    setDelivered           (final long                        timestamp,
                                    final String                        jid,
                                    final boolean                       isRoom);
    /**
     * Receives the batch together with its earliest and latest timestamps, so an implementation
     * gets the range without scanning the collection.
     */
    void                    saveBatch              (final long                        timestamp,
                                                    final Collection<MessageType> batch,
                                                    final String                        jid,
                                                    final long                        earliestTimestamp,
                                                    final long                        latestTimestamp);
    /**
     * Takes ContentProviderOperation entries that the caller has already built, rather than domain
     * objects.
     */
    void                    applyBatch2            (final ArrayList     <ContentProviderOperation>batch);
    int                     countContact           (final UserAccount          account,
                                                    final Contact    contact);
    List<Message2>      getMessages            (final long                              timestamp,
                                                     final String                              jid);
    void                    updateBody             (final long                              timestamp,
                                                    final String                              jid,
                                                    final String                              result);
    void                    setArchived            (final long                              timestamp,
                                                    final String                              jid,
                                                    final boolean                             isRoom);
    /**
     * getMucMembers returns full OccupantModel entries for a room, while getMucNames returns only
     * a list of names for the same room jid.
     */
    List<OccupantModel> getMucMembers          (String                            roomJid);
    ArrayList<String>       getMucNames            (final String                              roomJid);

    /**
     * Reports whether the store is open; nothing in this interface opens or closes it.
     */
    boolean                 isOpen                 ();

    /**
     * Maps a jid back to a UserAccount, the reverse direction of most lookups here.
     */
    UserAccount             findConversation       (             String                        jid);
    void                    clearConversation      (final String                        jid);
    /**
     * deleteByJid, deleteContact and deleteMessage remove entries by jid, by Contact and by single
     * message, each scoped to an account.
     */
    void                    deleteByJid            (final UserAccount       account,
                                                    final String                jid);
    void                    deleteContact          (final UserAccount       account,
                                                    final Contact contact);
    void                    deleteMessage          (final UserAccount       account,
                                                    final Message2 message);
    /**
     * Takes the value as an XML string keyed by (timestamp, jid), unlike updateBody, which takes a
     * result string.
     */
    void                    updateField            (final long                        timestamp,
                                                    final String                        jid,
                                                    final String                        xml);
    List<Message2>     getMessagesByJid       (final UserAccount       account,
                                                    final String                        jid);
    /**
     * editMessage and flagMessage take the whole Message2 instead of a (timestamp, jid) pair.
     */
    void                    editMessage            (final UserAccount account,
                                                    final Message2 message);
    List<Message2>     getUnreadMessages      (final UserAccount       account,
                                                    final String                        jid);
    void                    flagMessage            (final UserAccount       account,
                                                    final Message2 message);
    /**
     * The only check scoped to the whole account rather than to a jid.
     */
    boolean                 isBlocked              (final UserAccount       account);
    void                    clearByJid             (final UserAccount       account,
                                                    final String                        jid);
    /**
     * resetConversation and refreshConversation take only an account, so they act on every
     * conversation of that account rather than on a single jid.
     */
    void                    resetConversation      (final UserAccount       account);
    boolean                 hasJid                 (final UserAccount       account,
                                                    final String                        jid);
    void                    refreshConversation    (final UserAccount       account);
    /**
     * Takes the first and last names separately, while updateName takes a single name string.
     */
    void                    updateNames            (         String                        fromJid,
                                                    final String                        firstName,
                                                    final String                        lastName);
    /**
     * Called with a new security lock; true when the current account's database is still usable after it.
     */
    boolean rekey(String password);

    /**
     * Takes only a timestamp, with no jid or account, unlike getMessages and getMessagesByJid.
     */
    List<Message2>     getRecentMessages      (long                              timestamp);
}
