/*
 * Declares the full contract that screens, services and room code use to drive one chat account:
 * messaging, contacts, rooms, history sync, settings, backup, OTR sessions and SMP verification,
 * and connection state. Because it extends OtrSessionControl, every implementation also serves as
 * that OTR control. Callers depend only on this interface and obtain shared collaborators through
 * getters such as the message store, the reconnect settings and the push-to-talk recorder.
 */
package com.ixderia.securechat.connection;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.app.FragmentManager;

import com.ixderia.billing.rest.dto.response.ExchangeStatus;
import com.ixderia.securechat.AccountListener;
import com.ixderia.securechat.audio.RecordingController;
import com.ixderia.securechat.backup.BackupItem;
import com.ixderia.securechat.contact.Contact;
import com.ixderia.securechat.message.Message2;
import com.ixderia.securechat.message.MessageType;
import com.ixderia.securechat.message.SaveHistoryMode;
import com.ixderia.securechat.session.UserAccount;
import com.ixderia.securechat.muc.ConnectionCallback;
import com.ixderia.securechat.muc.model.OccupantModel;
import com.ixderia.securechat.otr.OtrSessionControl;
import com.ixderia.securechat.retry.Reconnector;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Observer;
import java.util.Set;

import net.java.otr4j.session.SessionID;
import net.java.otr4j.session.SessionStatus;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;

public interface ChatService extends OtrSessionControl {

    int getContactState(Contact contact);

    void addPendingMessage(Message2 message);

    void acceptFileTransfer(Message2 message);

    int getNotificationCount(Context context);

    void removeMessage(Message2 message);

    void sendMessage(Message2 message);

    void retryMessage(Message2 message);

    void storeMessage(Message2 message);

    void deleteMessage(Message2 message);

    /**
     * Declares throws Exception, so every caller must catch or rethrow any checked exception the
     * encryption raises.
     */
    String encryptMessage(String recipient, String body) throws Exception;

    boolean isTrustedKey(String jid, String fingerprint);

    void storeKey(String keyId, String fingerprint);

    void removeKey(String keyId, String fingerprint);

    BackupItem restoreItem(BackupItem item, boolean overwrite);

    void onNetworkChanged(NetworkInfo networkInfo);

    void onExchangeStatus(ExchangeStatus response);

    void onAccountEvent(AccountListener listener);

    void setContactState(Contact contact, boolean add, boolean remove);

    void onRoomEvent(OccupantModel event);

    void onConnectionEvent(ConnectionCallback callback);

    void showDialog(String title, FragmentManager fragmentManager);

    void sendMessages(Collection<String> recipients, Collection<Message2> messages);

    void syncItems(Set<MessageType> types, String sincePtr, long batchSize, long untilTime);

    /**
     * Restated from OtrSessionControl; it receives a random id and an answer hash rather than a
     * plain question and answer.
     */
    @Override
    void startSmp(SessionID sessionId, String randomId, String answerHash);

    void setPresenceMode(int presence);

    void setNotifyEnabled(boolean notify);

    void setSoundEnabled(boolean sound);

    void setVibrateEnabled(boolean vibrate);

    void setSecureMode(boolean secure);

    void setLogEnabled(boolean log);

    void setTypingEnabled(boolean typing);

    void setReceiptsEnabled(boolean receipts);

    void setAutoAway(boolean autoAway);

    void setAutoLogin(boolean autoLogin);

    /**
     * Pairs with deleteObserver below; both take a java.util.Observer, so registration and removal
     * go through the same object reference.
     */
    void addObserver(Observer observer);

    /**
     * Takes two different Contact types: the imported contact.Contact, and the contacts3 Contact,
     * which is written out in full because the simple name is already taken. Callers must handle
     * the checked Smack, stringprep and InterruptedException failures.
     */
    void sendChatMessage(Contact contact, com.ixderia.securechat.contacts3.Contact contactEntry)
            throws SmackException.NotConnectedException, XMPPException.XMPPErrorException,
            SmackException.NoResponseException, org.jxmpp.stringprep.XmppStringprepException, InterruptedException;

    void sendText(Contact contact, String text);

    void setContactBlocked(Contact contact, boolean blocked);

    @Override
    void abortSmp2(SessionID sessionId);

    void resetSession(SessionID sessionId, String reason);

    @Override
    void respondSmp(SessionID sessionId, String randomId, String answerHash);

    boolean isMessageAllowed(com.ixderia.securechat.contacts3.Contact contactEntry, boolean b);

    void setContactTyping(Contact contact, boolean typing);

    /**
     * Has the same parameter type as applyOperations further down, so the signatures alone do not
     * tell the two apart.
     */
    void applyBatch(ArrayList<ContentProviderOperation> batch);

    void startOtrSession(SessionID sessionId);

    boolean isRoomMember(UserAccount account, String roomJid);

    List<OccupantModel> getRoomParticipants(String roomJid);

    ArrayList<String> getRoomNames(String roomJid);

    void joinRoom(String roomJid);

    void leaveRoom(String roomJid);

    void createRoom(String roomJid);

    void destroyRoom(String roomJid);

    void requestRoomInfo(String roomJid);

    Contact getContactById(String contactId);

    boolean isRegistered(String username);

    void removeContact(String contactId);

    void addContact(String contactId);

    void renameContact(String contactId);

    /**
     * Declares the same checked exceptions as sendChatMessage, so a caller that already handles
     * one of them can reuse that handling.
     */
    void sendOfflineMessage(Contact contact, String text) throws SmackException.NotConnectedException,
            XMPPException.XMPPErrorException, SmackException.NoResponseException, org.jxmpp.stringprep.XmppStringprepException, InterruptedException;

    void removeContacts(String[] contactIds);

    void deleteObserver(Observer observer);

    void disconnect();

    void handleEvent(SaveHistoryMode mode);

    boolean isSyncing();

    void subscribeRoom(UserAccount account);

    boolean isSecureSession();

    String getServiceName();

    void sendInvite(String contactId, String roomJid, String reason);

    boolean isConnected();

    void setAvatar(Uri uri);

    UserAccount getCurrentRoom();

    void uploadAvatar(Uri uri);

    void sendFile(String contactId, String filePath, String message);

    Reconnector getSettings();

    boolean isAutoConnect();

    void startSync();

    void stopSync();

    void resetState();

    void startService();

    void stopService();

    boolean isRunning();

    boolean isInitialized();

    boolean isNetworkAvailable();

    boolean isAuthenticated();

    void clearCache();

    boolean hasNetwork();

    boolean hasPendingMessages();

    Uri getAvatarUri();

    Uri getProfileUri();

    Map<String, Contact> getContactMap();

    boolean isOnline();

    int getPendingCount();

    void flushQueue();

    void reconnect();

    long getLastSyncTime();

    boolean isVerified();

    boolean isEncrypted();

    boolean isMuted();

    UserAccount getAccount();

    /** Push-to-talk recorder of the chat screen. */
    RecordingController getPttController();

    boolean hasUnread();

    void markAllRead();

    void clearHistory();

    void refreshRoster();

    boolean isSubscribed();

    void closeSession();

    void refreshAll();

    String getStatusText();

    boolean isIdle();

    void resetNotifications();

    void notifyMessage(Message2 message);

    void removeChat(Contact contact);

    boolean isExpired(long timestamp);

    /**
     * Declares the broad XMPPException rather than XMPPErrorException, and unlike sendChatMessage
     * it declares no InterruptedException.
     */
    void sendReceipt(Contact contact) throws XMPPException, SmackException.NotConnectedException,
            SmackException.NoResponseException, org.jxmpp.stringprep.XmppStringprepException;

    void blockContact(Contact contact);

    void setOnlineStatus(int status);

    void unblockContact(Contact contact);

    /**
     * Overloads the no-argument isEncrypted declared above; the presence of a Contact argument
     * decides which one is bound.
     */
    @Override
    boolean isEncrypted(Contact contact);

    /**
     * Returns otr4j's SessionStatus for the given contact, whereas isEncrypted(Contact) reduces
     * the question to a boolean.
     */
    SessionStatus getSessionStatus(Contact contact);

    void pinContact(Contact contact);

    int getUnreadCount(Contact contact);

    /**
     * NullPointerException is unchecked, so this throws clause only documents the failure and does
     * not force callers to catch it.
     */
    void storeAndSend(Message2 message) throws NullPointerException;
    // Members the screens, services and room classes call (see AsmackModel for what each does).

    void abortSmp(SessionID sessionId);

    /**
     * Takes the same single SessionID as abortSmp and the inherited abortSmp2; the signatures
     * alone do not tell the three apart.
     */
    void abortSmpSession(SessionID sessionId);

    /**
     * initiateSmp and answerSmp take a question and an answer as strings, while the inherited
     * startSmp and respondSmp take a random id and an answer hash.
     */
    void initiateSmp(SessionID sessionId, String question, String answer);

    void answerSmp(SessionID sessionId, String question, String answer);

    void activateChat(String jid);

    void deactivateChat(String jid);

    void flushChatState();

    void addMessage(Message2 message);

    void updateMessage(Message2 message);

    void resendMessage(Message2 message);

    void saveFileMessage(Message2 message);

    void sendFileMessage(Message2 message);

    void sendDisplayed(Contact contact, String messageId);

    void applyOperations(ArrayList<ContentProviderOperation> operations);

    Contact getChatByJid(String jid);

    Contact getContact(String jid);

    Contact getRoom(String jid);

    void removeRoom(String jid);

    ArrayList<String> getRecentJids(String roomJid);

    void saveMember(OccupantModel member);

    void saveChat(Contact contact, boolean synced);

    void updateChat(Contact contact, boolean favorite, boolean hiddenChat);

    void toggleHidden(Contact contact);

    boolean isOtrSessionEncrypted(Contact contact);

    void startCall(String jid, FragmentManager fragmentManager);

    /**
     * getUserAccount, getCurrentUser, getSession, getConnectionManager, getAccount and
     * getCurrentRoom all return UserAccount, so a caller can choose between them only by name.
     */
    UserAccount getUserAccount();

    UserAccount getCurrentUser();

    UserAccount getSession();

    UserAccount getConnectionManager();

    void addAccount(UserAccount account);

    void connect(String login, String password, String resource);

    /**
     * Shares restoreItem's shape, taking a BackupItem and a boolean and returning a BackupItem;
     * only the flag's meaning differs by name.
     */
    BackupItem importAccount(BackupItem item, boolean customName);

    boolean isLoggedIn();

    boolean isLoggingIn();

    boolean isLockEnabled();

    boolean isAwayByDefault();

    boolean isDisconnected();

    boolean isStatusUnavailable();

    void notifyStatus(int reason);

    void setInForeground(boolean foreground);

    void setPaused(boolean paused);

    void setListener(ConnectionCallback callback);

    void resetPin();

    void saveAccount();

    void saveSettings();

    void updateSettings();

    void syncRoomSettings();

    void updateEmailNotification();

    /**
     * startDate and endDate are plain longs; the signature fixes neither their unit nor whether
     * the bounds are inclusive.
     */
    void deleteHistory(Set<MessageType> types, String jid, long startDate, long endDate);

    /** The account's message store (its database). */
    MessageStore getDatabase();
}
