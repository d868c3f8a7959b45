/*
 * Runs one chat account over a Smack XMPP connection and tells Observable observers, through
 * clearCache, when its state changes. sendInvite logs in on the task executor: a trial login, a
 * speed check, then a second connection that gets listeners, logs in and is set up by onConnected.
 * Roster and presence callbacks update the shared contactsCache, queue store operations and may
 * post OTR auto-enable tasks on the handler. Reconnector attempts lead to a logout that logs in
 * again after 2 s. The AtomicBoolean flags, shared by executor, handler and Smack threads, decide
 * whether connect, logout or reconnect may run.
 */
package com.ixderia.securechat.connection;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.util.Pair;

import com.ixderia.securechat.bridge.packet.PresenceOptions;
import com.ixderia.billing.client.BillingClient;
import com.ixderia.billing.rest.dto.response.EdalibStatus;
import com.ixderia.billing.rest.dto.response.ExchangeStatus;
import com.ixderia.reporting.Reporter;
import com.ixderia.securechat.AccountListener;
import com.ixderia.securechat.Credentials;
import com.ixderia.securechat.R;
import com.ixderia.securechat.SecureChat;
import com.ixderia.securechat.account.AccountUtils;
import com.ixderia.securechat.audio.RecordingController;
import com.ixderia.securechat.audio.VoiceRecorder;
import com.ixderia.securechat.backup.BackupItem;
import com.ixderia.securechat.contact.Contact;
import com.ixderia.securechat.message.FileAttachment;
import com.ixderia.securechat.message.Message2;
import com.ixderia.securechat.message.MessageReceiver;
import com.ixderia.securechat.message.MessageType;
import com.ixderia.securechat.message.SaveHistoryMode;
import com.ixderia.securechat.session.PinHash;
import com.ixderia.securechat.session.UserAccount;
import com.ixderia.securechat.service2.Lifecycle;
import com.ixderia.securechat.crypto.AppFiles;
import com.ixderia.securechat.crypto.AvatarUris;
import com.ixderia.securechat.crypto.BeepSoundManager;
import com.ixderia.securechat.crypto.DataReencryptor;
import com.ixderia.securechat.crypto.JidUtils;
import com.ixderia.securechat.crypto.NotificationHelper;
import com.ixderia.securechat.power.WakeLocks;
import com.ixderia.securechat.database.ChatSqlBuilder;
import com.ixderia.securechat.database.DatabaseHelper;
import com.ixderia.securechat.database.sync.PeriodicSyncTask;
import com.ixderia.securechat.muc.ConnectionCallback;
import com.ixderia.securechat.muc.model.OccupantModel;
import com.ixderia.securechat.otr.OtrMessageHandler;
import com.ixderia.securechat.otr.OtrSessionService;
import com.ixderia.securechat.phonebook.sync.reader.RawContactReader;
import com.ixderia.securechat.receiver.BroadcastSender;
import com.ixderia.securechat.retry.Reconnector;
import com.ixderia.securechat.securepack.ContactInfo;
import com.ixderia.securechat.securepack.ContactsEditProvider;
import com.ixderia.securechat.service.ContactsSyncService;
import com.ixderia.securechat.service.SecureChatService;
import com.ixderia.securechat.service.SuspendAccCheckService;
import com.ixderia.securechat.service.UpdateRemoteSettingsService;
import com.ixderia.securechat.service.UsersPhotoService;
import com.ixderia.securechat.storage.AppSettings;
import com.ixderia.securechat.storage.CredentialStore;
import com.ixderia.securechat.storage.PasswordHasher;
import com.ixderia.securechat.storage.PreferenceStore;
import com.ixderia.securechat.bridge.ChatUtils;
import com.ixderia.securechat.bridge.ReloadingRosterListener;
import com.ixderia.securechat.connection2.ConnectionFactory;
import com.ixderia.securechat.crypto.FileCrypto;
import com.ixderia.securechat.file.FileTransferController;
import com.ixderia.securechat.file.FileTransferHandler;
import com.ixderia.securechat.privacyflags.PrivacyFlags;
import com.ixderia.securechat.xmpp.iq.ServerNotifyIq;
import com.ixderia.securechat.xmpp.iq.ServerPushIq;
import com.ixderia.securechat.xmpp.listener.BaseChatListener;
import com.ixderia.securechat.xmpp.listener.ChatStanzaListener;
import com.ixderia.securechat.xmpp.listener.ConnectionRegistry;
import com.ixderia.securechat.xmpp.iq.ServerIqHandler;
import com.ixderia.securechat.bridge.ParsePacketListener;
import com.ixderia.securechat.bridge.ParsePacketListeners;
import com.ixderia.securechat.xmpp.packet.DisplayNameStanza;
import com.ixderia.securechat.xmpp.packet.NoteStanza;
import com.ixderia.securechat.xmpp.packet.ProfileValueStanza;
import com.ixderia.securechat.usersearch.UserSearcher;
import com.ixderia.securechat.iq.EmailNotificationIq;
import com.ixderia.securechat.seen.SeenExtension;
import com.ixderia.securevoice.SipManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import java8.util.Optional;
import java8.util.stream.Collectors;
import java8.util.stream.RefStreams;
import java8.util.stream.StreamSupport;

import net.java.otr4j.session.Session;
import net.java.otr4j.session.SessionID;
import net.java.otr4j.session.SessionStatus;

import org.apache.commons.lang3.StringEscapeUtils;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.chat.ChatMessageListener;
import org.jivesoftware.smack.filter.StanzaFilter;
import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.XMPPError;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.RosterEntry;
import org.jivesoftware.smack.roster.RosterGroup;
import org.jivesoftware.smack.roster.RosterListener;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.filetransfer.FileTransfer;

import rx.Single;
import rx.schedulers.Schedulers;

public class AsmackModel extends Observable implements ChatService {

    private final static String CHAT_TAG = "AsmackModel::";
    private final static String ROSTER_TAG = "Roster::";
    private final static String REMOVE_TAG = "RemoveContact::";
    private final static String CONNECTING_FLAG = "connecting";
    /**
     * retryMessage drops a call message dated no more than this many milliseconds after the last
     * call message it accepted; the worked example is there.
     */
    private final static long MSG_INTERVAL_LIMIT = 1000;
    /**
     * Delay before the first OTR auto-enable attempt for a contact and between later attempts;
     * AutoEnableTask reposts itself at this interval.
     */
    private final static int OTR_ENABLE_DELAY = 30000;
    /**
     * AutoEnableTask reposts while its counter is below this value, so one contact gets at most
     * six attempts: at 30, 60, 90, 120, 150 and 180 seconds after scheduling.
     */
    private final static int OTR_ENABLE_RETRIES = 5;
    /**
     * Replaced by each login attempt, including the trial in loginWithCredentials, and set to null
     * by disconnect(); isConnected and isSubscribed treat null as not connected.
     */
    XMPPTCPConnection connection;
    /**
     * Set by ensureChat to the chat for the next plaintext recipient; encryptedSender reads it
     * inside the same threadIds lock, so another send cannot swap it in between.
     */
    Chat currentChat;
    /**
     * Created per connection in setupParsePacketListener; each parse start reschedules it, and its
     * own callback or a logout shuts it down.
     */
    com.g.refresh.Scheduler pingManager;
    private Lifecycle syncThread;
    AccountListener uiListener;
    private String serviceName;
    /**
     * Both samplers are obtained together in startSampling2 after reconnects were allowed by a
     * network loss, run around the trial login in loginWithCredentials, read by
     * checkDownloadSpeed, and dropped together by stopSampling.
     */
    private com.facebook.network.connectionclass.ConnectionClassManager bandwidthSampler;
    private com.facebook.network.connectionclass.DeviceBandwidthSampler deviceSampler;
    /**
     * Wall-clock millis of the last successful login, set in onConnected; getLastSyncTime reports
     * the time since then, and before any login it returns the current epoch time because the
     * field is still 0.
     */
    protected long lastConnectTime;
    /**
     * -1 from flushQueue until the first logout, then that logout's reason; getPendingCount
     * returns it.
     */
    protected int logoutReason;
    /**
     * These three flags just hold what setTypingEnabled, setReceiptsEnabled and setAutoAway pass
     * in; isSecureSession, isEncrypted() and isMuted read them back, and the first two decide the
     * flag sent by updateStatusInService.
     */
    protected boolean voiceAllowed;
    protected boolean videoAllowed;
    protected boolean screenShareAllowed;
    protected FileTransferHandler fileTransfer;
    /**
     * The jid set by renameContact or activateChat; deactivateChat clears it only when it still
     * names the chat that left, and getStatusText returns it.
     */
    private String currentChatJid;
    private ChatManager chatManager;
    private ConnectionCallback mucManager;
    protected volatile UserAccount account;
    protected ChatSessionHandler rosterApi;
    /**
     * Status to restore after a reconnect: loadSavedStatus copies the account's status here (201
     * with no account) before a silent logout, and applyOnlineStatus writes it back after the next
     * login; a final logout resets it to 201.
     */
    int onlineStatus = 201;
    /**
     * Jids that removeInvalidRequests keeps among the stored 103 entries; that method empties the
     * set after using it.
     */
    Set<String> pendingRequests = new HashSet<>();
    /**
     * False after a network loss or a switch to status 205 until 30 s after the next roster
     * reload; while false, non-server IQs trigger roster reloads, removeInvalidRequests may delete
     * rows, and isIdle reports false.
     */
    boolean initialSyncDone = true;
    /**
     * Last accepted request time per jid for allowRequest; entries are only added or overwritten.
     */
    private Map<String, Long> lastRequestTimes = new HashMap<>();
    /**
     * Date in millis of the last call message retryMessage accepted; starting at 0 lets the first
     * one through.
     */
    private long lastFileTime = 0;
    /**
     * Attached to chats created by ensureChat and to chats the peer opens (addChatListener), so
     * messages in both directions reach these callbacks.
     */
    ChatMessageListener chatListener = new BaseChatListener() {
        @Override
        public void onMessage(final String id, final String params) {
            onIncomingMessage(id, params);
        }

        @Override
        protected boolean acceptMessage(String body, String jid) {
            // The store call's boolean decides whether a receipt goes back to the sender and is
            // also what the base listener gets back.
            boolean newMessage = dbStore.setMuted(getCurrentRoom(), body, false);
            if (newMessage) {
                rosterApi.sendReceipt(body, jid);
            }
            return newMessage;
        }

        @Override
        protected void onMessageMissingBody(String jid, Object e) {
            // A message with no body is handled as an incoming message with null params, which
            // reach rosterApi.setNickname unchanged.
            onIncomingMessage(jid, null);
        }

        @Override
        protected void onExtension(String id, ExtensionElement extensionElement) {
            // The cast throws ClassCastException if an element of another type is passed here.
            final String active = ((SeenExtension) extensionElement).getActive();
            // The time is stored only when the peer reports "active" and the account's isFlag38 is
            // set; other values leave the message untouched.
            if ("active".equals(active) && account.isFlag38()) {
                dbStore.setTimestamp(id, System.currentTimeMillis());
            }
        }

        @Override
        protected void onFileRefused(String id) throws SmackException.NotConnectedException, InterruptedException {
            // The message is looked up under the current account's row id and handed to the file
            // transfer handler as found, with status refused.
            final Message2 message = ChatSqlBuilder.findMessageById(getContext(), getCurrentRoom().getRowId(), id);
            fileTransfer.onTransferStatus(message, FileTransfer.Status.refused);
        }

        @Override
        protected void onFileMessage(Message2 message) {
            String id = message.getMessageId();
            String from = message.getFrom();
            // The file message is stored as delivered and unread; an outgoing one also starts its
            // for-your-eyes-only countdown from now before flagMessage writes it.
            message.setDelivered(true);
            if (ChatUtils.isOutgoing(account, message)) {
                message.startFyeoTrigger(System.currentTimeMillis());
            }
            message.setRead((false));
            dbStore.flagMessage(getCurrentRoom(), message);
            try {
                // A receipt goes out only when the OTR handler accepts the message and it has a
                // non-blank id; failures are logged so one bad message does not break the
                // callback.
                if (sessionManager.onMessage(message) && JidUtils.isNotBlank(id)) {
                    rosterApi.sendReceipt(id, from);
                }
            } catch (Exception e) {
                biz.calnovan.Logger.error(e);
            }
        }

        @Override
        public void onKeyUpdate(String id, String params) {
            dbStore.updateName(id, params);
        }
    };
    /**
     * Registered by setupRoster both as roster listener and as roster-loaded listener, so
     * reloaded() runs after each roster load on the current connection.
     */
    private final ReloadingRosterListener rosterListener = new ReloadingRosterListener() {
        @Override
        public void entriesAdded(Collection<org.jxmpp.jid.Jid> jids) {
            biz.calnovan.Logger.debug("%s added entry %s", ROSTER_TAG, JidUtils.collectionToString(jids));
            // Added entries are not applied here; the roster is reloaded, and reloaded() then runs
            // updateRoster over every entry with the removed-contact sweep.
            reloadRoster();
        }

        @Override
        public void entriesDeleted(Collection<org.jxmpp.jid.Jid> entries) {
            // For a removed jid, a cached contact that is not marked removed and not in status 103
            // has its messages deleted and is re-joined with its old name, notification and
            // favourite settings; otherwise its rows and cache entry go.
            for (org.jxmpp.jid.Jid jid : entries) {
                if (jid != null) {
                    String contactId = jid.toString();
                    final Contact contact = contactsCache.get(contactId);
                    boolean deleted = contact != null && !contact.isRemoved() &&
                            contact.getSubscribeStatus() != 103;
                    if (deleted) {
                        try {
                            // Logs the jid's hash code instead of the jid.
                            biz.calnovan.Logger.log(REMOVE_TAG, " contact was unsubscribed. re-adding contact " + contactId.hashCode());

                            dbStore.deleteMessages(account.getRowId(), contactId);
                            rosterApi.joinRoomWithOptions(contactId, contact.getDisplayName(), contact.isNotifiable(), contact.isFavorite(), false);
                        } catch (Exception e) {
                            biz.calnovan.Logger.error(e);
                        }
                    } else {
                        biz.calnovan.Logger.log(REMOVE_TAG, " from DB entries Deleted " + contactId.hashCode());
                        dbStore.clearByJid(account, contactId);
                        contactsCache.remove(contactId);
                    }
                }
            }
        }

        @Override
        public void entriesUpdated(final Collection<org.jxmpp.jid.Jid> jids) {
            // Empty updates are skipped; notify false means contacts missing from this partial
            // list are not marked 106.
            if (!jids.isEmpty()) {
                biz.calnovan.Logger.debug("%s updated entry %s", ROSTER_TAG, JidUtils.collectionToString(jids));
                updateRoster(jids, getRoster(), false);
            }
        }

        @Override
        public void presenceChanged(Presence presence) {
            biz.calnovan.Logger.debug("%s presence %s %s %s", ROSTER_TAG, presence.getFrom(), presence.getType().name(), presence.getMode().name());

            // Presence is applied only while hasNetwork() is true.
            if (hasNetwork()) {
                SecureChat.getListener().handleOccupantPresence(presence);
                // Presence comes from a full jid while the cache is keyed by bare jid; presence
                // for a jid with no contact only reaches the occupant handler.
                String jid = org.jxmpp.util.XmppStringUtils.parseBareJid(presence.getFrom().toString());
                Contact contact = getContactById(jid);
                if (contact != null) {
                    applyPresence(presence, contact);
                }
            }
        }

        @Override
        public void reloaded() {
            final Roster roster = getRoster();
            // Every roster entry is collected, so updateRoster with notify true also marks stored
            // 104 and 105 contacts that the server no longer lists.
            List jids = StreamSupport.stream(roster.getEntries())
                    .map(RosterEntry::getJid)
                    .collect(Collectors.toList());
            updateRoster(jids, roster, true);
            onRosterReloaded();
        }
    };
    /**
     * Per-jid attempt counter for AutoEnableTask; a present key means a task is scheduled, which
     * stops scheduleOtrAutoEnable from posting a second one. onConnected and a final logout clear
     * it together with the handler queue.
     */
    final Map<String, Integer> autoEnableCounts = new HashMap<>();
    /**
     * Created with no Looper argument, so it binds to the Looper of the thread that builds the
     * model; every handler.postDelayed task here runs on that thread, and
     * removeCallbacksAndMessages(null) cancels them together.
     */
    protected Handler handler;
    /**
     * Jid-keyed contact cache shared by Smack callbacks, executor tasks and the handler thread.
     * Hashtable synchronizes single calls; syncContactsToDb holds its monitor for a whole pass,
     * and updateUnreadCount catches ConcurrentModificationException from its iterator.
     */
    protected volatile Hashtable<String, Contact> contactsCache;
    /**
     * Returned by isOnline and isAwayByDefault; closeSession sets it, and logout and
     * setNotifyEnabled reset it.
     */
    protected boolean signedOut;
    protected NotificationHelper notifier;
    protected Message2.MessageFilter sessionListener;
    protected RecordingController mediaStore;
    /**
     * submitTask runs on taskExecutor; sendExecutor serializes file resends from queueFileSend and
     * uploadExecutor serializes forwarding in sendMessages, so each of those two handles one job
     * at a time in submission order.
     */
    protected ExecutorService taskExecutor;
    protected ExecutorService backgroundExecutor;
    protected ExecutorService sendExecutor;
    protected ExecutorService uploadExecutor;
    /**
     * Set by setLogEnabled and returned by isVerified.
     */
    protected boolean syncEnabled;
    /**
     * Bare jid to chat thread id for ensureChat. Its monitor also serializes plaintext sends;
     * logout clears it because the chats belong to the closed connection.
     */
    Map<String, String> threadIds = new HashMap<String, String>();
    /**
     * Set when the network is still gone 3 s after a loss; it lets startSampling2 create samplers
     * and lets onNetworkConnected schedule a retry even while a connection exists.
     */
    AtomicBoolean reconnectAllowed = new AtomicBoolean(false);
    /**
     * Mirrors logout's reconnect argument and is cleared after a successful login; isSyncing
     * returns it, and while set a non-XMPP login failure schedules a retry instead of reporting an
     * error.
     */
    AtomicBoolean reconnecting = new AtomicBoolean(false);
    /**
     * Set by a final logout and cleared after a successful login; while set, reconnect refuses
     * unforced attempts, retryIfNotBlocked does nothing and logout with reconnect true is ignored.
     */
    AtomicBoolean blockReconnect = new AtomicBoolean(false);
    /**
     * Set at the start of the sendInvite task and cleared by disconnectAndStop, a failed speed
     * check, logout and resetConnectionFlags; sendInvite skips while it is set and isAutoConnect
     * returns it.
     */
    AtomicBoolean connectInProgress = new AtomicBoolean(false);
    /**
     * True from the start of the logout task until just before its 2 s wait, so reconnect refuses
     * unforced attempts during the teardown.
     */
    AtomicBoolean logoutInProgress = new AtomicBoolean(false);
    /**
     * Set after a successful login and cleared by a final logout; setupAfterConnect uses it to add
     * listeners before login, and isRunning returns it.
     */
    AtomicBoolean authorized = new AtomicBoolean(false);
    /**
     * Set on a network loss, cleared 3 s later if the network is back or at 10 s when authorized;
     * isInitialized returns it and isNetworkAvailable needs it false.
     */
    AtomicBoolean connectionLost = new AtomicBoolean(false);
    /**
     * Set by onRosterReloaded and cleared by a final logout; onConnected sends the login-success
     * broadcast and starts the suspend check only when it is set.
     */
    AtomicBoolean rosterReloadPending = new AtomicBoolean(false);
    protected MessageStore dbStore;
    protected Message2.MessageHandler encryptedSender;
    protected OtrSessionService sessionManager;
    /**
     * Its listener, built in the constructor, calls reconnect on each attempt and manages the
     * RECONNECT wake lock.
     */
    final Reconnector reconnector;

    public AsmackModel() {
        // Runs first so getPendingCount reports -1 until the first logout.
        flushQueue();
        handler = new Handler();
        contactsCache = new Hashtable<>();
        signedOut = false;
        notifier = new NotificationHelper();
        sessionListener = new MessageReceiver(this);
        mediaStore = new VoiceRecorder(this);
        // Four low-priority daemon threads; tasks from submitTask may run in parallel and finish
        // out of order.
        taskExecutor = Executors.newFixedThreadPool(4, runnable -> {
            Thread thread = new Thread(runnable, "Task_executor");
            thread.setPriority(1);
            thread.setDaemon(true);
            return thread;
        });
        backgroundExecutor = Executors.newFixedThreadPool(2, runnable -> {
            Thread thread = new Thread(runnable, "Background_executor");
            thread.setPriority(1);
            thread.setDaemon(true);
            return thread;
        });
        sendExecutor = Executors.newSingleThreadExecutor();
        uploadExecutor = Executors.newSingleThreadExecutor();
        syncEnabled = true;
        dbStore = new ProviderChatStore();
        // plaintext sending through the current chat
        encryptedSender = message -> {
            try {
                // The lock keeps ensureChat and sendMessage together, so a concurrent send to
                // another jid cannot change currentChat between choosing the chat and sending on
                // it. Send errors are logged and the message goes no further here.
                synchronized (threadIds) {
                    ensureChat(message.getTo());
                    currentChat.sendMessage(ChatUtils.toStanza(message));
                }
            } catch (SmackException e) {
                biz.calnovan.Logger.log(CHAT_TAG, "MessageSender " + e.getMessage());
            } catch (Exception e) {
                biz.calnovan.Logger.log(CHAT_TAG, "MessageSender Exception " + e.getMessage());
            }
        };
        sessionManager = new OtrMessageHandler(encryptedSender, sessionListener, this, AppFiles.getOtrPropertiesPath(getContext()));

        reconnector = new Reconnector(new Reconnector.Listener() {
            @Override
            public void onAttempt(final boolean forceReconnect, final long attempt) {
                // Each attempt takes the RECONNECT wake lock; onRetryExhausted and onDeactivated
                // release it.
                WakeLocks.acquire(SecureChat.getInstance(), WakeLocks.WakeLockType.RECONNECT);
                notifier.cancelReconnectNotification();
                // On the eighth attempt observers are notified first; the attempt itself goes
                // ahead only when an account is set and the preferences do not record it as logged
                // out.
                if (attempt == 8L) {
                    clearCache();
                }
                if (account != null && !PreferenceStore.isLoggedOut(account.getLogin())) {
                    reconnect(forceReconnect);
                }
            }

            @Override
            public void onRetryExhausted() {
                WakeLocks.release(WakeLocks.WakeLockType.RECONNECT);
                notifier.notifyReconnect(true);
            }

            @Override
            public void onDeactivated() {
                WakeLocks.release(WakeLocks.WakeLockType.RECONNECT);
            }
        });
    }

    private void queueFileSend(final Message2 message) {
        // Runs on sendExecutor, so resends go one at a time. A missing file, or a path with an
        // active transfer, is left alone.
        sendExecutor.execute(() -> {
            FileAttachment attachment = message.getAttachment();
            if (new File(attachment.getPath()).exists() && !isRegistered(attachment.getPath())) {
                attachment.setStatus(FileTransfer.Status.initial);
                biz.calnovan.Logger.info("resend attempt " + attachment.getResendAttempt());
                // Files outside the app files dir are sent from their own path; files inside it
                // are first decrypted into the temp dir and the attachment path is pointed at the
                // copy. A blank decrypt result skips the resend without counting an attempt.
                if (!attachment.isInFilesDir()) {
                    attachment.incrementResendAttempt();
                    sendOutgoing(message, true);
                } else {
                    String path = FileCrypto.decryptFileToDir(AsmackModel.this, message,
                            AppFiles.getTempDir(getContext()).getAbsolutePath()).getPath();
                    if (JidUtils.isNotBlank(path)) {
                        message.getAttachment().setPath(path);
                        attachment.incrementResendAttempt();
                        sendOutgoing(message, true);
                    }
                }
            }
        });
    }

    private void syncEncryptedPassword(String login, String password) {
        // The stored password for this login is compared with the one the server just accepted;
        // with none stored or the same one, nothing is re-encrypted.
        final String encryptedPassword = PreferenceStore.getDecryptedUpn(login);
        boolean passwordChanged = encryptedPassword != null && !encryptedPassword.equals(password);
        if (!passwordChanged) {
            return;
        }

        try {
            // Both passwords are hashed with the login and passed as old and new keys to
            // DataReencryptor; a failure is logged and the login still counts as successful.
            final String oldPassword = PasswordHasher.hashPassword(login, encryptedPassword);
            final String newPassword = PasswordHasher.hashPassword(login, password);
            isTrustedKey(oldPassword, newPassword);
            DataReencryptor.reencryptAllAccounts(getContext(), oldPassword, newPassword);
        } catch (Exception e) {
            biz.calnovan.Logger.error(e);
        }
    }

    final void onConnectionError2(final boolean displayError) {
        // The connection is closed and pending handler tasks cancelled before the error is
        // reported.
        disconnectAndStop();
        biz.calnovan.Logger.log(CHAT_TAG, "Connection Error ");
        if (displayError) {
            BroadcastSender.sendLoginError(getContext(), R.string.LOGIN_SCREEN_CONNECTION_ERROR);
        }
    }

    /**
     * Refused while a connect or logout is running or reconnects are blocked, unless forced. When
     * allowed and hasNetwork() is true, it goes through a silent logout that logs in again
     * after 2 s.
     */
    private void reconnect(boolean forceReconnect) {
        // The local reconnect is true when reconnecting must be refused. Example: a connect in
        // progress with forceReconnect false is only logged; with forceReconnect true it goes on.
        boolean reconnect = connectInProgress.get() || logoutInProgress.get() || blockReconnect.get();
        biz.calnovan.Logger.log(CHAT_TAG, "should forceReconnect: " + forceReconnect);
        if (reconnect && !forceReconnect) {
            biz.calnovan.Logger.log(CHAT_TAG, "reconnect forbidden " +
                    "  isConnectInProgress " + connectInProgress.get()
                    + ";  isLogoutInProgress " + logoutInProgress.get()
                    + ";  blockReconnecting " + blockReconnect.get());
        } else {
            // Without network only the notification and observers are updated.
            SecureChatService.showForegroundNotification(getContext());
            clearCache();
            if (hasNetwork()) {
                logoutSilently();
            }
        }
    }

    private void autoEnableOtrIfNeeded(Contact contact, int onlineStatus) {
        final String jid = contact.getJid();
        // Contacts in status 205 and conference jids are skipped, and the jid must have a stored
        // row for this account. The current OTR session is closed before scheduling;
        // scheduleOtrAutoEnable ignores jids that already have a task.
        if (contact.getOnlineStatus() != 205 && !JidUtils.isConferenceJid(jid)) {
            if (dbStore.hasJid(account, jid)) {
                ChatUtils.closeSession(contact);
                scheduleOtrAutoEnable(jid);
            }
        }
    }

    private void sendOutgoing(Message2 message, boolean file) {
        Contact contact = getContactById(message.getTo());
        if (!ChatUtils.checkNotSuspended(contact)) {
            return;
        }
        // Direct sending needs network, a live connection and an online contact with OTR
        // available; getSession creates the OTR session on demand.
        if (hasNetwork() && isConnected() && contact.isOnline() && contact.isOtrAvailable()) {
            try {
                final Session session = getSession(contact);
                fileTransfer.sendFile(message, contact.getFullJid(), session, file);
            } catch (Exception e) {
                biz.calnovan.Logger.logException(e);
            }
        } else {
            // Otherwise the attachment is marked SENT_OFFLINE and recorded through retryMessage;
            // requestRoomInfo later finds such attachments and requeues them through
            // queueFileSend.
            message.getAttachment().setStatus(FileAttachment.SENT_OFFLINE);
            retryMessage(message);
        }
    }

    private void updateRoster(Collection<org.jxmpp.jid.Jid> jids, Roster roster, boolean notify) {
        // Stored contacts in statuses 105 and 104 form the set used to build rows and to find
        // removed contacts.
        Set<String> profileJids = dbStore.getMemberJids(account, 105, 104);
        Set<String> contacts = new HashSet<>();
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        for (org.jxmpp.jid.Jid jid : jids) {
            if (jid != null) {
                final String contactId = jid.toString();
                contacts.add(contactId);
                biz.calnovan.Logger.debug("%s entriesUpdated %s", ROSTER_TAG, contactId);
                updateRosterEntry(roster, profileJids, ops, contactId);
            }
        }
        // Only a full reload passes notify true, since a partial update cannot show which contacts
        // are gone. Example: the store holds a, b and c and a reload lists a and b, so c is marked
        // 106 and its messages deleted.
        if (notify) {
            markRemovedContacts(contacts, profileJids, ops);
        }
        // The batch is applied on the task executor after the loop, then photos are fetched;
        // updateRosterEntry changes the cache at once, so the cache is ahead of the store until
        // then.
        submitTask(() -> {
            dbStore.applyBatch2(ops);
            UsersPhotoService.startGetContacts(getContext(), account.getUpn(), account.getSecret());
        });
    }

    private void markRemovedContacts(Set<String> contacts, Set<String> profileJids, ArrayList<ContentProviderOperation> ops) {
        // Stored jids minus the jids just seen; conference jids are skipped. The cached contact,
        // if there is one, and the store row both get status 106.
        Set<String> deletedContacts = new HashSet<>(profileJids);
        deletedContacts.removeAll(contacts);
        for (String jid : deletedContacts) {
            if (JidUtils.isConferenceJid(jid)) {
                continue;
            }
            Contact contact = getContactById(jid);
            if (contact != null) {
                contact.setSubscribeStatus(106);
            }
            dbStore.deleteMessages(getCurrentRoom().getRowId(), jid);
            ops.add(ChatSqlBuilder.buildSubscribeStatusOperation(account, jid, 106));
        }
    }

    private void applyPresence(Presence presence, Contact contact) {
        // The status before the change is what autoEnableOtrIfNeeded receives.
        int status = contact.getOnlineStatus();
        final int newStatus = ChatUtils.presenceCode(presence);
        contact.setOnlineStatus(newStatus);
        // Any code other than 205 counts as online: the pending-presence flag is cleared and
        // queued messages for the contact are sent again before the contact row is written.
        boolean online = newStatus != 205;
        if (online) {
            contact.setPendingPresence(false);
            sendPendingMessages(contact);
            forwardPendingMessages(contact);
        }
        dbStore.updateContact(account, contact, true);
        autoEnableOtrIfNeeded(contact, status);
        clearCache();
    }

    private void updateRosterEntry(Roster roster, Set<String> profileJids, ArrayList<ContentProviderOperation> ops, String contactId) {
        RosterEntry entry;
        try {
            // A jid that fails stringprep is logged and skipped.
            entry = roster.getEntry(org.jxmpp.jid.impl.JidCreate.bareFrom(contactId));
        } catch (org.jxmpp.stringprep.XmppStringprepException e) {
            biz.calnovan.Logger.error(e);
            return;
        }
        final org.jxmpp.jid.BareJid bareJid = entry.getJid();
        String jid = bareJid.toString();
        Contact contact = getContactById(jid);
        biz.calnovan.Logger.debug("%s updateRoster %s  type: %s contact item  %s", ROSTER_TAG, jid, entry.getType(), contact);

        // A contact marked removed (see createRoom) only has its messages deleted; the roster does
        // not bring it back.
        if (contact != null && contact.isRemoved()) {
            dbStore.deleteMessages(getCurrentRoom().getRowId(), contact.getJid());
            return;
        }

        final int code = ChatUtils.rosterCode(entry);
        // New roster entries get a cached Contact before any status is set, so later lookups in
        // this pass find it.
        if (contact == null) {
            contact = new Contact();
            contactsCache.put(jid, contact);
        }
        int subscriptionStatus = contact.getSubscribeStatus();
        contact.setSubscribeStatus(code);
        // A move from 105 to 103 or from 103 to 105 keeps 105 and calls rosterApi.kickUser; a move
        // from 103 to 100 takes the createRoom removal path and ends here.
        if (subscriptionStatus == 105 && code == 103) {
            contact.setSubscribeStatus(105);
            rosterApi.kickUser(account, jid);
        }

        if (subscriptionStatus == 103 && code == 105) {
            contact.setSubscribeStatus(105);
            rosterApi.kickUser(account, jid);
        }

        if (subscriptionStatus == 103 && code == 100) {
            createRoom(jid);
            return;
        }
        // The roster name is normalized; conference jids use the room name from the listener
        // instead, and a blank name keeps the old display name.
        String name = JidUtils.normalizeJid(JidUtils.nullToEmpty(entry.getName()));
        if (JidUtils.isConferenceJid(jid)) {
            name = SecureChat.getListener().resolveRoomName(jid);
        }
        if (!JidUtils.isBlank(name)) {
            contact.setDisplayName(name);
        }
        contact.setJid(JidUtils.normalizeJid(jid));
        contact.setRemoved(false);
        int oldStatus = contact.getOnlineStatus();

        final Presence presence = roster.getPresence(bareJid);
        contact.setOnlineStatus(ChatUtils.presenceCode(presence));

        // Privacy flags from the presence are copied only when positive, so a presence without
        // them keeps earlier flags.
        long flags = PresenceOptions.getFlags(presence);
        if (flags > 0L) {
            contact.copyFlags(new PrivacyFlags(flags));
        }

        // The favorites group only sets favourite and notSecurePack only clears notifiable;
        // leaving a group does not undo either in this method.
        final Collection<RosterGroup> groups = entry.getGroups();
        if (groups != null) {
            for (RosterGroup group : groups) {
                if ("favorites".equals(group.getName())) {
                    contact.setFavorite(true);
                } else if ("notSecurePack".equals(group.getName())) {
                    contact.setNotifiable(false);
                }
            }
        }
        // A non-group entry with code 100 has its messages deleted and is set to 106; group
        // entries are forced to 105 and marked as rooms whatever the roster code.
        final boolean isGroup = JidUtils.isConferenceJid(entry.getUser());
        if (contact.getSubscribeStatus() == 100 && !isGroup) {
            dbStore.deleteMessages(getCurrentRoom().getRowId(), contact.getJid());
            contact.setSubscribeStatus(106);
        }
        if (isGroup) {
            contact.setSubscribeStatus(105);
            contact.setRoom(true);
        }
        // The row is queued, not written; updateRoster applies it with the rest of the batch.
        ops.add(ChatSqlBuilder.buildRosterContactOperation(contact, profileJids, account));
        autoEnableOtrIfNeeded(contact, oldStatus);
    }

    private boolean isUnknownHostError(SmackException.ConnectionException e) {
        // True when the exception lists at least one failed address; a null exception or list
        // gives false.
        return e != null && e.getFailedAddresses() != null && e.getFailedAddresses().size() > 0;
    }

    private boolean isSslHandshakeError(XMPPException e) {
        return e.getCause() instanceof javax.net.ssl.SSLHandshakeException;
    }

    private boolean hasErrorCondition(XMPPException e, XMPPError.Condition error) {
        return e != null && e.getMessage() != null && error.toString().equals(e.getMessage());
    }

    private void clearHistoryInRange(Set<MessageType> types, String dialog, long startDate, long endDate) {
        Contact contact = getContactById(dialog);
        if (contact != null) {
            long lastActivity = contact.getLastActivityTime();
            // Both range ends are inclusive: with startDate 1000 and endDate 2000 a last activity
            // of 2000 clears the preview and 2001 does not. A TEXT preview also loses the
            // alternate name, which retryMessage set to the message body.
            boolean activityInRang = lastActivity >= startDate && lastActivity <= endDate;
            boolean contactEnabled = types.contains(contact.getMessageType());
            boolean isKey = contact.getMessageType() == MessageType.TEXT;
            if (activityInRang && contactEnabled) {
                contact.setMessageType(null);
                if (isKey) {
                    contact.setAlternateName("");
                }
                dbStore.updateContact(account, contact, false);
            }
        }
    }

    private void handleXmppError(XMPPException e) {
        biz.calnovan.Logger.error(e);
        // A failed TLS handshake stops and blocks the Reconnector before the error is shown; other
        // XMPP errors are reported as a login error with no exception, which getLoginErrorRes
        // resolves.
        if (isSslHandshakeError(e)) {
            reconnector.deactivate();
            reconnector.block();
            onConnectionError2(true);
        } else {
            handleLoginError(null);
        }
    }

    final void onPresenceChanged(Presence presence) {
        // The account's own presence; nothing happens when the code is unchanged, and coming back
        // from 205 also reloads the roster.
        int oldStatus = account.getOnlineStatus();
        final int code = ChatUtils.presenceCode(presence);
        if (oldStatus != code) {
            account.setOnlineStatus(code);
            clearCache();
            if (oldStatus == 205) {
                reloadRoster();
            }
            SecureChatService.showForegroundNotification(getContext());
        }
    }

    private Message buildChatMessage(Contact contact, String id) throws org.jxmpp.stringprep.XmppStringprepException {
        // A bodiless message to the contact whose seen extension carries the message id and
        // "active" or "inactive" from the account's isFlag38.
        Message chat = new Message(org.jxmpp.jid.impl.JidCreate.from(contact.getJid()));
        final SeenExtension seenExtension = new SeenExtension();
        seenExtension.setActive(getCurrentRoom().isFlag38() ? "active" : "inactive");
        seenExtension.setMessageId(id);
        chat.addExtension(seenExtension);
        return chat;
    }

    final void sendRoomJoin(String body) {
        retryMessage(Message2.createRoomJoin(body));
    }

    private void scheduleOtrAutoEnable(String from) {
        biz.calnovan.Logger.debug("postAutoenableOtr run " + from);
        // The counter starts at 0; AutoEnableTask counts it up to OTR_ENABLE_RETRIES.
        if (!autoEnableCounts.containsKey(from)) {
            autoEnableCounts.put(from, 0);
            handler.postDelayed(new AutoEnableTask(from),
                    OTR_ENABLE_DELAY);
        }
    }

    final Contact getOrLoadContact(String from) {
        // Returns null when neither the cache nor the store has the jid.
        Contact contact = getContactById(from);
        if (contact == null) {
            contact = ChatSqlBuilder.findContactByJid(getContext(), from, account.getRowId());
        }
        return contact;
    }

    final void ensureChat(String to) {
        // The stored thread id is reused while the chat manager still knows the thread; otherwise
        // a new chat with chatListener is created and its thread id recorded. An invalid jid
        // returns with currentChat unchanged.
        final String threadId = threadIds.get(to);
        org.jxmpp.jid.EntityBareJid bareJid;
        try {
            bareJid = org.jxmpp.jid.impl.JidCreate.entityBareFrom(to);
        } catch (org.jxmpp.stringprep.XmppStringprepException e) {
            biz.calnovan.Logger.error(e);
            return;
        }
        if (JidUtils.isBlank(threadId)) {
            currentChat = chatManager.createChat(bareJid, chatListener);
            threadIds.put(to, currentChat.getThreadID());
        } else {
            currentChat = chatManager.getThreadChat(threadId);
            if (currentChat == null) {
                currentChat = chatManager.createChat(bareJid, chatListener);
                threadIds.put(to, currentChat.getThreadID());
            }
        }
    }

    final void setStatusMessage(final String statusMessage) {
        // A null or unchanged name still refreshes the connection below.
        if (statusMessage != null && !statusMessage.equals(account.getNickname())) {
            getCurrentRoom().setNickname(statusMessage);
            SecureChatService.showForegroundNotification(getContext());
        }
        refreshConnection(true);
    }

    // at most one request per contact every 5 seconds
    private boolean allowRequest(String contactId) {
        // Example: requests at 0 and 5001 ms pass; one at 4000 ms is refused without moving the
        // mark, and exactly 5000 ms is refused because the test is strict. Its caller
        // requestRoomInfo is synchronized, so check and update stay together.
        final long now = System.currentTimeMillis();
        boolean allow = true;
        if (lastRequestTimes.containsKey(contactId)) {
            long elapsed = now - lastRequestTimes.get(contactId).longValue();
            allow = elapsed > 5000L;
        }
        if (allow) {
            lastRequestTimes.put(contactId, now);
        }
        return allow;
    }

    private synchronized void logout(final int reason, final boolean reconnect) {
        biz.calnovan.Logger.debug("logout %s", reason);
        SecureChat.getInstance().closeDialogs();
        // A provider error reason records a changed password in settings before the logout
        // decision.
        if (ProviderErrorCodes.isProviderError(reason)) {
            AppSettings.setAccountPasswordChanged();
        }
        // Ignored while another logout runs, and a reconnecting logout is ignored while reconnects
        // are blocked. The checks run under the model's monitor; the work runs on the task
        // executor.
        if (!logoutInProgress.get() && !(reconnect && blockReconnect.get())) {
            submitTask(() -> {
                logoutInProgress.set(true);
                blockReconnect.set(!reconnect);
                reconnecting.set(reconnect);
                // A final logout stops and blocks the Reconnector so no retry follows it.
                if (!reconnect) {
                    reconnector.deactivate();
                    reconnector.block();
                }
                connectInProgress.set(false);
                if (pingManager != null) {
                    pingManager.shutdown();
                }
                logoutReason = reason;
                signedOut = false;
                if (account != null) {
                    biz.calnovan.Logger.log(CHAT_TAG, "Logout " + account.getJid() + " ; message: " + reason);
                }
                if (fileTransfer != null) {
                    fileTransfer.clean();
                }
                clearSessions();
                // Checked before disconnect() nulls the connection: an authenticated session
                // writes the account row first.
                if (isSubscribed()) {
                    dbStore.refreshConversation(account);
                    dbStore.resetConversation(account);
                }
                disconnect();
                // Chat thread ids belong to the closed connection, so ensureChat creates new chats
                // afterwards.
                threadIds.clear();
                // A final logout also resets the status, cancels handler tasks and auto-enable
                // counters, clears notifications and the contact cache, and tells the app and
                // broadcast receivers.
                if (!reconnect) {
                    stopDatabaseSync();
                    onlineStatus = 201;
                    handler.removeCallbacksAndMessages(null);
                    autoEnableCounts.clear();
                    authorized.set(false);
                    rosterReloadPending.set(false);
                    notifier.cancelNewContactNotification();
                    notifier.cancelReconnectNotification();
                    notifier.cancelUnreadNotifications();
                    getContactMap().clear();
                    SecureChat.getInstance().onLoggedOut();
                    BroadcastSender.sendLogout(getContext());
                }
                // Cleared before the 2 s wait, which holds one of the four executor threads; after
                // it the same account logs in again through sendInvite.
                logoutInProgress.set(false);
                if (reconnect) {
                    SystemClock.sleep(2000L);
                    sendInvite(account.getLogin(), account.getSecret(), account.getResource());
                }
            });
        }
    }

    private void handleLoginError(Exception e) {
        disconnectAndStop();
        // A null exception logs an empty reason; ChatUtils picks the message resource.
        biz.calnovan.Logger.log(CHAT_TAG, "Login error: " + (e == null ? "" : "<<" + e.getMessage() + ">> " + e.getCause()));
        int errorMessage = ChatUtils.getLoginErrorRes(e);
        BroadcastSender.sendLoginError(getContext(), errorMessage);
    }

    final boolean loginWithCredentials(String login, String password, String resource) {
        // A trial on a throwaway connection: connect, log in, disconnect. The result becomes true
        // once login succeeds; sendInvite then builds the real connection.
        boolean result = false;
        biz.calnovan.Logger.log(CONNECTING_FLAG, "loginWithCredentials");

        // Sampling covers the trial login when startSampling2 created the samplers; both are set
        // and cleared together, so bandwidthSampler is set whenever deviceSampler is.
        if (deviceSampler != null) {
            deviceSampler.startSampling();
            biz.calnovan.Logger.log(CONNECTING_FLAG, "startSampling()");
        }

        try {
            connection = ConnectionFactory.createConnection(JidUtils.getDomain(login));
            connection.connect();
            biz.calnovan.Logger.log(CONNECTING_FLAG, "mConnection.connect();");
            connection.login(login, password, org.jxmpp.jid.parts.Resourcepart.from(resource));
            biz.calnovan.Logger.log(CONNECTING_FLAG, "mConnection.login()");
            result = true;
            connection.disconnect();
        } catch (XMPPException e) {
            result = false;
            handleXmppError(e);
            biz.calnovan.Logger.log(CONNECTING_FLAG, "handleXmppConnectionError(e)");
        } catch (SmackException.ConnectionException e) {
            biz.calnovan.Logger.error(e);
            // A connection failure with failed addresses broadcasts the lookup error and then the
            // general connection error as well; every failure path here ends in disconnectAndStop,
            // which clears connectInProgress.
            if (isUnknownHostError(e)) {
                showSrvLookupError();
                biz.calnovan.Logger.log(CONNECTING_FLAG, "isUnknownHostException(e)");
            }
            onConnectionError2(true);
            biz.calnovan.Logger.log(CONNECTING_FLAG, "SmackException.ConnectionException e");
        } catch (Exception e) {
            biz.calnovan.Logger.error(e);
            onConnectionError2(true);
            biz.calnovan.Logger.log(CONNECTING_FLAG, "onConnectionError(true)");
        }

        if (deviceSampler != null) {
            deviceSampler.stopSampling();
            biz.calnovan.Logger.log(CONNECTING_FLAG, "mDeviceBandwidthSampler: " + bandwidthSampler.getDownloadKBitsPerSecond());
        }

        // Only a successful trial may re-encrypt stored data for a changed password.
        if (result) {
            syncEncryptedPassword(login, password);
        }

        return result;
    }

    /**
     * Passes when no sampler exists or it has measured nothing (-1: too little traffic, or no
     * per-app traffic counts on the device). The threshold is inclusive: 29.9 fails and 30.0
     * passes. A failing sample clears connectInProgress and resets the sampler for the next attempt.
     */
    final boolean checkDownloadSpeed() {
        if (bandwidthSampler != null) {
            final double speed = bandwidthSampler.getDownloadKBitsPerSecond();
            boolean enough = speed < 0 || Double.compare(speed, 30.0) >= 0;
            if (!enough) {
                biz.calnovan.Logger.log("RECONNECTING", "DOWNLOAD SPEED < 30.0 " + String.valueOf(speed));
                connectInProgress.set(false);
                bandwidthSampler.reset();
                return false;
            } else {
                biz.calnovan.Logger.log("RECONNECTING", "DOWNLOAD SPEED > 30.0 " + String.valueOf(speed));
                return true;
            }
        } else {
            return true;
        }
    }

    final void disconnectAndStop() {
        connectInProgress.set(false);
        // Cancels pending handler tasks, including the network timelines, roster reload steps and
        // OTR auto-enable posts.
        handler.removeCallbacksAndMessages(null);
        disconnect();
        // setChanged without notifyObservers: observers see the change on the next clearCache.
        setChanged();
    }

    private void showSrvLookupError() {
        disconnectAndStop();
        biz.calnovan.Logger.log(CHAT_TAG, "SRV Loookup Error ");
        BroadcastSender.sendLoginError(getContext(), R.string.LOGIN_SCREEN_INCORECT_LOGIN_OR_PASS);
    }

    final boolean setupAfterConnect() {
        BeepSoundManager.installBeepSound();
        // Listeners are added before login when the account was authorized earlier or the store is
        // open; false makes sendInvite end with a connection error that shows nothing.
        boolean subscribed = isRunning() || hasUnread();
        if (subscribed) {
            addPresenceListener();
            addProfileValueListener();
            addAsyncIqListener();
        }
        return subscribed;
    }

    private void logoutSilently() {
        // Keeps the account's status so applyOnlineStatus restores it after the reconnect; the
        // logout reason is 0.
        loadSavedStatus();
        logout(0, true);
    }

    private void registerSecureChatListeners() {
        // The registry gets the new connection and a fresh stanza listener on each login.
        ConnectionRegistry.getInstance().setConnection(connection);
        ConnectionRegistry.getInstance().addListener(new ChatStanzaListener(sessionListener, rosterApi));
    }

    private void startDatabaseSync() {
        // Stops the previous task first, so logins do not stack PeriodicSyncTask runs started
        // here.
        stopDatabaseSync();
        syncThread = new PeriodicSyncTask();
        syncThread.start();
    }

    final void stopDatabaseSync() {
        if (syncThread != null) {
            syncThread.stop();
        }
    }

    final void clearSessions() {
        sessionManager.clearSessions();
    }

    private void resetConnectionFlags() {
        // Called at the end of a successful login: reconnect state reset, Reconnector stopped and
        // unblocked, account marked authorized.
        connectInProgress.set(false);
        blockReconnect.set(false);
        reconnector.deactivate();
        reconnector.unblock();
        authorized.set(true);
        reconnecting.set(false);
    }

    private void addNoteListener() {
        // A synchronous listener, so notes are handled in stanza order. The stored note is the
        // XML-unescaped text; a change also calls rosterApi.setRoomMuted and
        // refreshConnection(true).
        final StanzaFilter filter = stanza -> stanza instanceof NoteStanza;
        final StanzaListener listener = stanza -> {
            String note = ((NoteStanza) stanza).getNote();
            if (note != null && !note.equals(getCurrentRoom().getNote())) {
                getCurrentRoom().setNote(StringEscapeUtils.unescapeXml(note));
                SecureChatService.showForegroundNotification(getContext());
                rosterApi.setRoomMuted(account, isOnline());
                refreshConnection(true);
            }
        };
        connection.addSyncStanzaListener(listener, filter);
    }

    private void addIqListener() {
        // Every IQ except the two server IQ types counts. While initialSyncDone is false, each one
        // posts a roster reload 90 ms later, so a burst of IQs gives a burst of reloads.
        final StanzaFilter filter = stanza -> stanza instanceof IQ && !(stanza instanceof ServerPushIq)
                && !(stanza instanceof ServerNotifyIq);
        final StanzaListener listener = stanza -> {
            if (!initialSyncDone) {
                handler.postDelayed(this::reloadRoster, 90L);
            }
        };
        connection.addSyncStanzaListener(listener, filter);
    }

    private synchronized void initAccount() {
        // The stored account replaces the one used for login but keeps its secret, status text and
        // online status; with no stored row the login account is used as is.
        final UserAccount dataAccount = dbStore.findConversation(account.getLogin());
        if (dataAccount != null) {
            dataAccount.setSecret(account.getSecret());
            dataAccount.setStatusText(account.getStatusText());
            dataAccount.setOnlineStatus(account.getOnlineStatus());
            account = dataAccount;
        }
        account.setDomain(connection.getServiceName().toString());
        account.setPort(connection.getPort());

        // A one-time settings switch: when set it turns on isFlag28 and is reset so later logins
        // skip it.
        final boolean forceUpdatePreSettings = AppSettings.isForceUpdateSettings14x();
        if (forceUpdatePreSettings) {
            account.setFlag28(true);
            AppSettings.resetForceUpdateSettings14x();
        }
        // Writes the merged account before remote settings, directories and the license check use
        // it.
        dbStore.resetConversation(account);
        UpdateRemoteSettingsService.start(getContext());
        AppFiles.ensureDirectories(getContext(), account.getJid());
        fetchLicenseStatus();
    }

    private void initConnection() {
        // rosterApi comes first because the roster and stanza listeners below call it; the file
        // transfer controller is created last.
        rosterApi = new RosterManager(connection);
        setupParsePacketListener();
        setConnectionListener();
        setupRoster();
        addChatListener();
        addStanzaListeners();
        fileTransfer = new FileTransferController(connection, sessionListener);
    }

    private void setupParsePacketListener() {
        // The scheduler's callback logs a response timeout, shuts the scheduler down and asks for
        // a retry unless reconnects are blocked.
        pingManager = new com.g.refresh.RefreshScheduler(() -> {
            biz.calnovan.Logger.log(CHAT_TAG, "SC Response Timeout");
            pingManager.shutdown();
            retryIfNotBlocked();
        });
        ParsePacketListeners.attach(connection, new ParsePacketListener() {
            @Override
            public void onComplete() {
                WakeLocks.release(WakeLocks.WakeLockType.PACKET_PARSE);
            }

            @Override
            public void onError() {
                WakeLocks.release(WakeLocks.WakeLockType.PACKET_PARSE);
            }

            // Each parse start reschedules the scheduler and takes the PACKET_PARSE wake lock;
            // completion or error releases it.
            @Override
            public void onStart() {
                pingManager.scheduleRefresh();
                WakeLocks.acquire(getContext(), WakeLocks.WakeLockType.PACKET_PARSE);
            }
        });
    }

    private void fetchLicenseStatus() {
        // Runs on the io scheduler; the response body is cast to EdalibStatus, its secure-pack
        // flag copied to the account, then a contacts sync is requested. Errors are only logged.
        new BillingClient(account.getUpn(), account.getSecret())
                .getAccountInfo2(account.getEmailOrUpn())
                .subscribeOn(Schedulers.io())
                .subscribe(response -> {
                    account.setSecurePack(((EdalibStatus) response.body()).isSecurePack);
                    markAllRead();
                }, biz.calnovan.Logger::error);
    }

    @Override
    public String getServiceName() {
        return serviceName;
    }

    private void markConnectTime() {
        lastConnectTime = System.currentTimeMillis();
    }

    private void loadSavedStatus() {
        // Example: no account gives 201; an account in status 202 gives 202.
        onlineStatus = (Integer) Optional.ofNullable(account)
                .map(UserAccount::getOnlineStatus)
                .orElse(201);
    }

    /**
     * Ensures account status and notification will be updated on action
     */
    private void applyOnlineStatus() {
        int status = onlineStatus;
        account.setOnlineStatus(status);
        SecureChatService.showForegroundNotification(getContext());
        updateStatusInService();
        // Going to 205 also sets cached online contacts to 205 and resets their OTR status.
        if (status == 205) {
            syncContactsToDb();
        }
    }

    final void retryIfNotBlocked() {
        // While blocked, after a final logout or a TLS failure, no retry is scheduled.
        if (!blockReconnect.get()) {
            reconnector.scheduleRetry();
        }
    }

    private void setupRoster() {
        Roster roster = getRoster();
        // Manual mode leaves subscription requests to the app instead of Smack answering them.
        roster.setSubscriptionMode(Roster.SubscriptionMode.manual);
        roster.addRosterListener(rosterListener);
        roster.addRosterLoadedListener(rosterListener);
    }

    final void removeInvalidRequests() {
        // Acts only while initialSyncDone is false. Stored 103 rows not listed in pendingRequests
        // are deleted from store and cache, conference jids excepted, and pendingRequests is
        // emptied. Example: stored a and b with a listed removes b.
        Set<String> pendingContacts = dbStore.getMemberJids(account, new int[]{103});
        if (!initialSyncDone && pendingContacts != null && !pendingContacts.isEmpty()) {
            if (pendingRequests != null) {
                pendingContacts.removeAll(pendingRequests);
                pendingRequests.clear();
            }
            for (String itemId : pendingContacts) {
                if (!JidUtils.isConferenceJid(itemId)) {
                    biz.calnovan.Logger.log(REMOVE_TAG, " from DB remove Invalid Requests " + itemId.hashCode());
                    dbStore.clearByJid(account, itemId);
                    contactsCache.remove(itemId);
                }
            }
        }
    }

    final void reloadRoster() {
        try {
            // When reload throws, onRosterReloaded does not run, so initialSyncDone is not set
            // from this call.
            getRoster().reload();
            onRosterReloaded();
        } catch (InterruptedException | SmackException.NotLoggedInException | SmackException.NotConnectedException e) {
            biz.calnovan.Logger.error(e);
        }
    }

    private Roster getRoster() {
        return Roster.getInstanceFor(connection);
    }

    private void updateStatusInService() {
        // Sends the account's status with isOnline and whether voice or video is allowed.
        rosterApi.setRoomFlags(account, isOnline(), isSecureSession() || isEncrypted());
    }

    private void addChatListener() {
        chatManager.addChatListener((chat, createdLocally) -> {
            String participant = org.jxmpp.util.XmppStringUtils.parseBareJid(chat.getParticipant().toString());
            // Chats the peer opened need the listener and thread id here; ensureChat records the
            // ones created locally.
            if (!createdLocally) {
                chat.addMessageListener(chatListener);
                threadIds.put(participant, chat.getThreadID());
            }
        });
    }

    private void addPresenceListener() {
        StanzaFilter filter = PresenceStanzaFilter.getInstance();
        StanzaListener stanzaListener = new PresenceHandler(this);
        // In order after the roster's own presence listener, so a presence that arrives while the
        // roster loads is handled once the roster holds it and its contact exists.
        connection.addSyncStanzaListener(stanzaListener, filter);
    }

    private void addProfileValueListener() {
        StanzaFilter filter = stanza -> stanza instanceof ProfileValueStanza;
        StanzaListener listener = stanza -> {
            String value = ((ProfileValueStanza) stanza).getValue();
            // Blank values are ignored.
            if (JidUtils.isNotBlank(value)) {
                getCurrentRoom().setProfileValue(value);
                clearCache();
            }
        };
        connection.addSyncStanzaListener(listener, filter);
    }

    private void addStanzaListeners() {
        addIqListener();
        addNoteListener();
        addNameListener();
    }

    private void addNameListener() {
        StanzaFilter filter = stanza -> stanza instanceof DisplayNameStanza;
        StanzaListener listener = stanza -> setStatusMessage(((DisplayNameStanza) stanza).getName());
        connection.addSyncStanzaListener(listener, filter);
    }

    final void startSampling2() {
        // Samplers are created only after a network loss allowed reconnects and none exist yet;
        // they are kept until stopSampling.
        if (reconnectAllowed.get() && bandwidthSampler == null && deviceSampler == null) {
            bandwidthSampler = com.facebook.network.connectionclass.ConnectionClassManager.getInstance();
            deviceSampler = com.facebook.network.connectionclass.DeviceBandwidthSampler.getInstance();
        }
    }

    private void stopSampling() {
        // Drops the references; loginWithCredentials already stopped sampling.
        if (deviceSampler != null || bandwidthSampler != null) {
            deviceSampler = null;
            bandwidthSampler = null;
        }
    }

    private void flushPending() {
        rosterApi.refreshRooms();
    }

    private void addAsyncIqListener() {
        // Server push and notify IQs go to an async listener, so their handling does not hold up
        // the synchronous listeners' stanza order.
        StanzaFilter filter = stanza -> stanza instanceof ServerPushIq || stanza instanceof ServerNotifyIq;
        StanzaListener listener = stanza -> {
            if (stanza instanceof ServerPushIq) {
                ServerIqHandler.getInstance().onPushIq(((ServerPushIq) stanza).getPayload());
            } else if (stanza instanceof ServerNotifyIq) {
                ServerIqHandler.getInstance().onNotifyIq(((ServerNotifyIq) stanza).getPayload());
            }
        };
        connection.addAsyncStanzaListener(listener, filter);
    }

    private void sendPendingMessages(final Contact contact) {
        // Unread stored messages for the contact are saved again, and their bodies go to inviteAll
        // on an io thread 2 s later.
        List<Message2> pending = dbStore.getUnreadMessages(account, contact.getJid());
        if (pending.size() > 0) {
            final List<String> bodies = new ArrayList<>();
            for (Message2 message : pending) {
                bodies.add(message.getBody());
                dbStore.saveMessage(message);
            }
            rx.Observable.just(bodies).subscribeOn(Schedulers.io())
                    .delay(2L, TimeUnit.SECONDS)
                    .subscribe(list -> SecureChat.getListener().inviteAll(list, contact.getJid()));
        }
    }

    private void forwardPendingMessages(@Nullable Contact targetContact) {
        // With a contact, its stored messages are reported by id; with null, the account's recent
        // messages, each to its own recipient. sendText skips recipients that are not found.
        final List<Message2> pending = targetContact != null ?
                dbStore.getMessages(account.getRowId(), targetContact.getJid())
                : dbStore.getRecentMessages(account.getRowId());
        for (Message2 message : pending) {
            Contact contact = targetContact != null ? targetContact : getContactById(message.getTo());
            sendText(contact, message.getMessageId());
        }
    }

    private void setConnectionListener() {
        connection.addConnectionListener(new ConnectionListener(this));
    }

    private Session getSession(Contact contact) {
        // The session id is built once from the account jid, the contact jid and "xmpp" and kept
        // on the contact, so later calls reach the same OTR session.
        if (contact.getSessionID() == null) {
            contact.setSessionID(new SessionID(getCurrentRoom().getJid(),
                    contact.getJid(), "xmpp"));
        }
        return sessionManager.getSession(contact.getSessionID());
    }

    @Override
    public int getContactState(Contact contact) {
        return dbStore.removeContact(account, contact);
    }

    @Override
    public void addPendingMessage(Message2 message) {
        sendOutgoing(message, false);
    }

    public void wipeAccountData(Context context) {
        String status = "";
        // The database file is deleted only when clearDatabase returns true, and the toast is
        // empty otherwise; credentials and settings are cleared either way.
        if (clearDatabase()) {
            deleteDatabaseFile(context);
            status = context.getString(R.string.remove_database_success);
        }
        CredentialStore.clearCredentials();
        AppSettings.clear();
        PreferenceStore.clear(getCurrentRoom().getUpn());
        SecureChat.getInstance().showToast(status);
        // Set after AppSettings.clear so it survives the wipe; startService reads it and does not
        // restore the login.
        AppSettings.setUserLogout(true);
    }

    protected void deleteDatabaseFile(final Context context) {
        biz.calnovan.FileUtil.delete(AppFiles.getDatabasePath(context, getCurrentRoom().getJid()));
    }

    @Override
    public void acceptFileTransfer(Message2 message) {
        final Contact contact = getContactById(message.getFrom());
        // Transfers from senders not found are ignored.
        if (contact != null) {
            fileTransfer.startSession(getContext(), message, getSession(contact));
        }
    }

    @Override
    public int getNotificationCount(Context context) {
        // The first call with the first-attempt flag set only clears it and returns the stored
        // count. Later calls subtract one: with 3 stored, calls return 3, 2, 1 and then 0, which
        // wipes the account data and logs out without reconnecting.
        int attempts = AppSettings.getSecurityLockAttempts();
        if (AppSettings.isFirstSecurityLockAttempt()) {
            AppSettings.setFirstSecurityLockAttempt(false);
        } else {
            attempts--;
            AppSettings.setSecurityLockAttempts(attempts);
            if (attempts == 0) {
                wipeAccountData(context);
                stopSync();
            } else {
                SecureChat.getInstance().showMessage(
                        context.getString(R.string.security_password_attempts_left, Integer.valueOf(attempts)), 0);
            }
        }
        return attempts;
    }

    @Override
    public void removeMessage(Message2 message) {
        dbStore.saveMessage(message);
        // Outgoing messages also go to rosterApi while the account is not in status 205.
        if (ChatUtils.isOutgoing(account, message) && account.getOnlineStatus() != 205) {
            rosterApi.handleMessage(message);
        }
    }

    @Override
    public void sendMessage(Message2 message) {
        rosterApi.handleMessage(message);
    }

    @Override
    public void retryMessage(Message2 message) {
        // Call messages are throttled by message date. Example: with the last accepted at 10 000
        // ms, a call dated 10 800 is dropped (800 is not above 1000) and one dated 11 001 is
        // accepted and becomes the new mark.
        if (message.isCall()) {
            final long now = message.getDate().getTime();
            if (now - lastFileTime > MSG_INTERVAL_LIMIT) {
                lastFileTime = now;
            } else {
                return;
            }
        }
        submitTask(() -> {
            // On the executor the store's deleteMessage runs first; then the peer's activity time
            // is updated, and its preview text and type are set only for messages that are not
            // for-your-eyes-only when the contact's mode is SAVE_HISTORY.
            dbStore.deleteMessage(account, message);
            Contact contact = getContactById(ChatUtils.getPeerJid(account, message));
            if (contact != null) {
                boolean saveHistory = !message.isForYourEyesOnly()
                        && contact.getOtrContext() == SaveHistoryMode.SAVE_HISTORY;
                contact.updateLastActivityTime(System.currentTimeMillis());
                if (saveHistory) {
                    contact.setAlternateName(message.getBody());
                    contact.setMessageType(message.getMessageType());
                }
                dbStore.updateContact(account, contact, false);
            }
        });
    }

    @Override
    public void storeMessage(Message2 message) {
        dbStore.editMessage(account, message);
    }

    @Override
    public void deleteMessage(Message2 message) {
        // Each write reads the message when it runs; holding the message keeps a write that read
        // an older state (a file still encrypting) from landing after a newer one.
        submitTask(() -> {
            synchronized (message) {
                dbStore.flagMessage(account, message);
            }
        });
    }

    @Override
    public String encryptMessage(String id, String keyType) throws Exception {
        // Returns the first jid the UserSearcher finds for id with keyType; search errors
        // propagate to the caller.
        return new UserSearcher(connection, keyType).findFirstJid(id);
    }

    @Override
    public boolean isTrustedKey(String id, String keyType) {
        return dbStore.hasConversation(id, keyType);
    }

    public void onIncomingMessage(String from, String params) {
        // The first parameter is used as a message id for the lookup and then as the first
        // argument of setNickname.
        final Message2 message = ChatSqlBuilder.findMessageById(getContext(), account.getRowId(), from);
        if (message != null) {
            dbStore.saveMessage(message);
        }
        rosterApi.setNickname(from, params);
    }

    @Override
    public void storeKey(String id, String keyType) {
        dbStore.updateStatus(id, keyType);
    }

    @Override
    public void removeKey(String id, String keyType) {
        rosterApi.handleKeyUpdate(id, keyType);
    }

    public void refreshConnection(boolean resume) {
        // When connected, a contacts sync is requested and the status sent; observers are told
        // when disconnected or when resume is true.
        final boolean isConnected = isConnected();
        if (isConnected) {
            markAllRead();
            updateStatusInService();
        }
        if (!isConnected || resume) {
            clearCache();
        }
    }

    @Override
    public BackupItem restoreItem(BackupItem item, boolean customName) {
        // A custom name restores under the lower-cased name plus "_temp" and adds no account, so
        // "Work" becomes "work_temp"; skipped is true when the restore fails.
        String tmpName = customName ? item.name.toLowerCase() + "_temp" : item.name.toLowerCase();
        item.skipped = !DatabaseHelper.restoreDatabase(getContext(),
                tmpName, item.password);
        if (!item.skipped && !customName) {
            AccountUtils.addAccount(getContext(), JidUtils.toAccountName(tmpName));
        }
        return item;
    }

    @Override
    public void onNetworkChanged(NetworkInfo networkInfo) {
        // States other than CONNECTED and DISCONNECTED are ignored.
        if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
            onNetworkConnected();
        } else if (networkInfo.getState() == NetworkInfo.State.DISCONNECTED) {
            onNetworkDisconnected();
        }
    }

    @Override
    public void onExchangeStatus(ExchangeStatus status) {
        if (status == null) {
            return;
        }
        // update suspend status
        boolean suspended = !status.active.chat;
        if (account.isSuspended() != suspended) {
            account.setSuspended(suspended);
        }
        // setStatusMessage also refreshes the connection when the name is unchanged.
        setStatusMessage(status.displayName);
    }

    @Override
    public void onAccountEvent(AccountListener listener) {
        uiListener = listener;
    }

    @Override
    public void setContactState(Contact contact, boolean minorType, boolean online) {
        submitTask(() -> dbStore.insertContactFlags(account, contact, minorType, online));
    }

    @Override
    public void onRoomEvent(OccupantModel model) {
        dbStore.updateNames(model.getUserJid(), model.getRoomJid(), model.getAffiliation());
    }

    @Override
    public void onConnectionEvent(ConnectionCallback connectionCallback) {
        mucManager = connectionCallback;
    }

    @Override
    public void showDialog(String contactId, FragmentManager fm) {
        // Checks run in order: the account's call flag, the contact's call flag (a missing contact
        // fails here), then online status; each failure shows its own toast.
        Contact contact = getContactById(contactId);
        if (!account.isFlag39()) {
            SecureChat.getInstance().showToast(R.string.toast_calls_are_disabled);
        } else if (contact == null || !contact.isFlag4096()) {
            SecureChat.getInstance().showToast(R.string.toast_contact_disabled_calls);
        } else if (!contact.isOnline()) {
            SecureChat.getInstance().showToast(R.string.toast_contact_is_offline);
        } else {
            SipManager.getInstance().placeCallFresh(fm, contact.getUpn(),
                    contact.getDisplayName(), AvatarUris.getAvatarUri(getContext(), contact));
        }
    }

    @Override
    public void sendMessages(Collection<String> upns, Collection<Message2> messages) {
        // On uploadExecutor. A file in the files dir is decrypted once per message, and that path
        // is used for a new file message to each recipient found; missing files and unknown
        // recipients are skipped.
        uploadExecutor.execute(() -> {
            for (Message2 message : messages) {
                FileAttachment attachment = message.getAttachment();
                if (new File(attachment.getPath()).exists()) {
                    String path;
                    if (!attachment.isInFilesDir()) {
                        path = attachment.getPath();
                    } else {
                        path = FileCrypto.decryptFileToDir(AsmackModel.this, message,
                                AppFiles.getTempDir(getContext()).getAbsolutePath()).getPath();
                    }
                    if (!JidUtils.isBlank(path)) {
                        for (String upn : upns) {
                            Contact contact = getContactById(upn);
                            if (contact != null) {
                                Message2 copy = ChatUtils.createFileMessage(path, contact, false);
                                if (copy != null) {
                                    sendOutgoing(copy, false);
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    public void syncItems(Set<MessageType> types, String dialog, long startDate, long endDate) {
        // The contact preview is cleared before the store removes the range.
        clearHistoryInRange(types, dialog, startDate, endDate);
        dbStore.saveBatch(account.getRowId(), types, dialog, startDate, endDate);
    }

    @Override
    public void startSmp(SessionID id, String senderId, String receiverId) {
        // A null id is ignored; the contact must be in the cache or store, since the two strings
        // are recorded on it before the session manager starts.
        if (id == null) {
            return;
        }
        Contact from = getContactById(id.getUserID());
        from.setLastAuthResponse(senderId);
        from.setLastOutgoingAuthRequest(receiverId);
        sessionManager.startSmp(id, senderId, receiverId);
    }

    @Override
    public void setPresenceMode(int status) {
        // Credentials are kept only when remembered for this user; the logout does not reconnect.
        if (!PreferenceStore.isRemembered(getCurrentRoom().getUpn())) {
            CredentialStore.clearCredentials();
        }
        logout(status, false);
    }

    @Override
    public void setNotifyEnabled(boolean enabled) {
        // Clears signedOut; an enabled call on an authenticated connection also re-applies the
        // saved status.
        signedOut = false;
        if (enabled && isSubscribed()) {
            applyOnlineStatus();
        }
    }

    @Override
    public void setSoundEnabled(boolean enabled) {
        // Forwarded to the Reconnector as its foreground mode.
        reconnector.setForeground(enabled);
    }

    @Override
    public void setVibrateEnabled(boolean enabled) {
        AppSettings.setRememberMe(enabled);
    }

    @Override
    public void setSecureMode(boolean enabled) {
        notifier.notifyIncoming(enabled);
    }

    @Override
    public void setLogEnabled(boolean enabled) {
        syncEnabled = enabled;
    }

    @Override
    public void setTypingEnabled(boolean isVoiceAllowed) {
        // The value is stored as voiceAllowed and read back by isSecureSession.
        voiceAllowed = isVoiceAllowed;
    }

    @Override
    public void setReceiptsEnabled(boolean isVideoAllowed) {
        videoAllowed = isVideoAllowed;
    }

    @Override
    public void setAutoAway(boolean isScreenShareAllowed) {
        screenShareAllowed = isScreenShareAllowed;
    }

    @Override
    public void setAutoLogin(boolean enabled) {
        SipManager.getInstance().setAutoLogin(enabled);
    }

    @Override
    public void sendChatMessage(Contact from, com.ixderia.securechat.contacts3.Contact data)
            throws SmackException.NotConnectedException, XMPPException.XMPPErrorException, SmackException.NoResponseException, org.jxmpp.stringprep.XmppStringprepException, InterruptedException {
        // The name is normalized and XML-escaped before it is stored and sent with the invite; a
        // null contact does nothing.
        String name = JidUtils.normalizeJid(data.getDisplayName());
        name = StringEscapeUtils.escapeXml(name);
        if (from != null) {
            from.setDisplayName(name);
            from.setAvatarUriString(data.customData);
            dbStore.countContact(this.account, from);
            rosterApi.inviteUser(this.account, from.getJid(), name);
        }
    }

    @Override
    public void sendText(Contact to, String contents) {
        if (to == null) {
            return;
        }
        try {
            // contents is the id of the message reported as seen. When either side is in status
            // 205 only the stored body is updated; otherwise the seen stanza is sent and the
            // stored field updated. Errors are logged.
            Message idMessage = buildChatMessage(to, contents);
            if (to.getOnlineStatus() == 205 || account.getOnlineStatus() == 205) {
                updateBody(account.getRowId(), to.getJid(), contents);
            } else {
                rosterApi.sendPacket(idMessage);
                dbStore.updateField(account.getRowId(), to.getJid(), contents);
            }
        } catch (Exception e) {
            biz.calnovan.Logger.error(e);
        }
    }

    @Override
    public void setContactBlocked(Contact data, boolean isSelected) {
        String contactJid = data.getJid();
        // The contact becomes a room whose resource is its own jid. The name is resolved on an io
        // thread; selecting sets 105, loads history and sends a room join after cache and store
        // are written, while deselecting sets 103.
        data.setResource(contactJid);
        data.setRemoved(false);
        data.setRoom(true);
        Single.fromCallable(() -> SecureChat.getListener().resolveRoomName(contactJid))
                .subscribeOn(Schedulers.io())
                .subscribe(name -> {
                    data.setDisplayName(name);
                    data.setSubscribeStatus(isSelected ? 105 : 103);
                    boolean known = contactsCache.containsKey(contactJid);
                    if (isSelected) {
                        try {
                            rosterApi.loadRoomHistory(data.getJid());
                        } catch (Exception e) {
                            biz.calnovan.Logger.error(e);
                        }
                    } else if (!known) {
                        setSecureMode(false);
                    }
                    contactsCache.put(contactJid, data);
                    dbStore.updateContact(account, data, false);
                    updateUnreadCount();
                    if (isSelected) {
                        sendRoomJoin(data.getJid());
                    }
                }, biz.calnovan.Logger::error);
    }

    @Override
    public void sendAbortSmp(SessionID id) {
        if (id != null) {
            // The OTR session is ended before the abort is sent.
            sessionManager.endSessionWith(id.getAccountID(), id.getUserID());
            abortSmp2(id);
        }
    }

    @Override
    public void resetSession(SessionID id, String question) {
        if (id == null) {
            return;
        }
        final Contact from = getContactById(id.getUserID());
        if (from == null) {
            return;
        }
        // The question is recorded, OTR status becomes 2 and the unread count rises by one before
        // the notifications and the OTR-changed broadcast; the contact row is written on the
        // executor.
        from.setLastIncomingAuthRequest(question);
        from.setOtrStatus(2);
        from.incrementUnreadCount();
        notifier.notifyFirstUnread();
        notifier.notifyIncoming(false);
        setContactTyping(from, false);
        BroadcastSender.sendOtrChanged(getContext(), from.getJid());
    }

    @Override
    public void respondSmp(SessionID id, String question, String answer) {
        if (id != null) {
            sessionManager.respondSmp(id, question, answer);
        }
    }

    @Override
    public boolean isMessageAllowed(com.ixderia.securechat.contacts3.Contact data, boolean notifiable) {
        boolean result = true;
        final String id = data.getJid();
        // The account's own jid and already known contacts are refused with a toast and false.
        boolean isAccount = id.equals(account.getJid());
        boolean isJid = getContactById(id) != null;
        if (isAccount || isJid) {
            int resId = isAccount ? R.string.you_tried_to_add_yourself_to_contact_list :
                    R.string.contact_is_already_in_contact_list;
            SecureChat.getInstance().showToast(resId);
            result = false;
        } else {
            try {
                // A new contact starts in subscribe status 104 and status 205, and is cached and
                // stored before the room request goes out; a failure is logged and the result
                // stays true.
                Contact contact = new Contact();
                contact.setJid(id);
                contact.setAvatarUriString(data.customData);
                contact.setDisplayName(data.getDisplayName());
                contact.setRoom(false);
                contact.setRemoved(false);
                contact.setNotifiable(notifiable);
                contact.setSubscribeStatus(104);
                contact.setOnlineStatus(205);
                contactsCache.put(id, contact);
                dbStore.insertContact(getCurrentRoom(), contact);
                rosterApi.createRoomWithOptions(id, data.getDisplayName(), notifiable);
                rosterApi.setAffiliation(account.getDisplayName(), id);
            } catch (Exception e) {
                biz.calnovan.Logger.error(e);
            }
            // The controller gets the contact from the cache or the store on the executor.
            submitTask(() -> {
                Contact contact = getOrLoadContact(id);
                SecureChat.getController().addContact(contact);
            });
        }
        return result;
    }

    public void updateBody(long accountId, String id, String body) {
        dbStore.updateBody(accountId, id, body);
    }

    @Override
    public void setContactTyping(Contact contact, boolean typing) {
        submitTask(() -> dbStore.updateContact(account, contact, typing));
    }

    protected void submitTask(final Runnable task) {
        // Shared by many store writes; with four threads, two tasks may run at once and finish in
        // either order.
        taskExecutor.execute(task);
    }

    @Override
    public void applyBatch(ArrayList<ContentProviderOperation> ops) {
        dbStore.applyBatch2(ops);
    }

    @Override
    public void startOtrSession(SessionID id) {
        sessionManager.sendCheckOtr(id);
    }

    @Override
    public boolean isRoomMember(UserAccount account, String userid) {
        return dbStore.setMuted(account, userid, true);
    }

    @Override
    public List<OccupantModel> getRoomParticipants(String mucJid) {
        return dbStore.getMucMembers(mucJid);
    }

    @Override
    public ArrayList<String> getRoomNames(String userJid) {
        return dbStore.getMucNames(userJid);
    }

    @Override
    public void joinRoom(String id) {
        // The id's hash is logged instead of the id.
        biz.calnovan.Logger.log(REMOVE_TAG, "reject Contact Subscription " + id.hashCode());
        // Conference jids also have their messages deleted on the executor; every id then takes
        // the createRoom path.
        if (JidUtils.isConferenceJid(id)) {
            submitTask(() -> dbStore.deleteMessages(account.getRowId(), id));
        }
        createRoom(id);
    }

    @Override
    public void leaveRoom(String id) {
        try {
            // Messages are deleted first; a plain contact gets its affiliation set and kickUser, a
            // conference jid has history and occupants loaded and a join sent. A known contact
            // then moves to 105; an unknown one shows a toast.
            dbStore.deleteMessages(account.getRowId(), id);
            if (!JidUtils.isConferenceJid(id)) {
                rosterApi.setAffiliation(account.getDisplayName(), id);
                rosterApi.kickUser(account, id);
            } else {
                rosterApi.loadRoomHistory(id);
                SecureChat.getListener().loadOccupants(id);
                sendRoomJoin(id);
            }
            Contact contact = getContactById(id);
            if (contact != null) {
                contact.setSubscribeStatus(105);
                dbStore.updateContact(account, contact, true);
            } else {
                SecureChat.getInstance().showToast(R.string.toast_wait_sync_contact);
            }
        } catch (Exception e) {
            biz.calnovan.Logger.error(e);
        }
    }

    @Override
    public void createRoom(String id) {
        // The contact stays cached but marked removed, so updateRosterEntry does not revive it.
        Contact contact = getContactById(id);
        if (contact != null) {
            sessionManager.removeSession(contact.getSessionID());
            contact.setRemoved(true);
        }
        BroadcastSender.sendDeleteContact(getContext(), id);
        // Membership is revoked and then granted again.
        rosterApi.revokeMembership(account, id);
        rosterApi.grantMembership(account, id);
        // On the executor, phonebook entries for the extracted UPN, the messages and the contact
        // rows are removed, then rosterApi.handleRoomError runs.
        submitTask(() -> {
            List<ContactInfo.RawContactEntry> entries = RawContactReader.query(getContext(),
                    JidUtils.extractUpn(id));
            ContactsEditProvider.deleteSecurePackContacts(getContext(), entries);
            dbStore.deleteMessages(account.getRowId(), id);
            dbStore.clearByJid(account, id);
            rosterApi.handleRoomError(id);
        });
    }

    @Override
    public void destroyRoom(String id) {
        rosterApi.banUser(account, id);
    }

    @Override
    public synchronized void requestRoomInfo(String jid) {
        // The method lock keeps allowRequest's check and update together for concurrent callers.
        final boolean requestAllowed = allowRequest(jid);
        if (requestAllowed) {
            submitTask(() -> {
                try {
                    List<Message2> messages = dbStore.getMessagesByJid(account, jid);
                    if (messages != null && !messages.isEmpty()) {
                        for (Message2 message : messages) {
                            // Each message waits 1.5 s on the executor thread before it is
                            // handled, so ten messages hold that thread for at least 15 s.
                            SystemClock.sleep(1500L);
                            message.setType(0);
                            if (message.getAttachment() != null) {
                                // && binds tighter than ||: an error status is requeued only for
                                // voice messages, while initial or SENT_OFFLINE attachments are
                                // requeued for any type.
                                if (FileAttachment.SENT_OFFLINE.equals(message.getAttachment().getStatus())) {
                                    queueFileSend(message);
                                } else if (message.getMessageType() == MessageType.VOICE
                                        && FileTransfer.Status.error.equals(message.getAttachment().getStatus())
                                        || FileTransfer.Status.initial.equals(message.getAttachment().getStatus())
                                        || FileAttachment.SENT_OFFLINE.equals(message.getAttachment().getStatus())) {
                                    queueFileSend(message);
                                }
                                // FileAttachment messages never take the text path below.
                                continue;
                            }
                            // Text messages go through storeAndSend. It stores user messages,
                            // then sends encrypted, asks for an OTR session, or sends plaintext.
                            storeAndSend(message);
                        }
                    }
                } catch (Exception e) {
                    biz.calnovan.Logger.log(CHAT_TAG, "resend: error deliverMessages: " + e.getMessage());
                }
            });
        }
    }

    @Override
    public synchronized Contact getContactById(String jid) {
        // A cache miss falls back to the database for the current account and is cached only when
        // found, so an unknown jid reads the database on every call. A null jid finds nothing.
        if (jid == null) {
            return null;
        }
        jid = JidUtils.normalizeJid(jid);
        Contact contact = contactsCache.get(jid);
        if (contact == null) {
            contact = ChatSqlBuilder.findContactByJid(getContext(), jid, getCurrentRoom().getRowId());
            if (contact != null) {
                contactsCache.put(jid, contact);
            }
        }
        return contact;
    }

    @Override
    public boolean isRegistered(String jid) {
        // queueFileSend passes a file path here; the file transfer controller reports whether that
        // path has an active transfer.
        return fileTransfer.hasActiveTransfer(jid);
    }

    @Override
    public void removeContact(String id) {
        submitTask(() -> dbStore.clearConversation(id));
    }

    @Override
    public void addContact(String id) {
        submitTask(() -> dbStore.deleteByJid(account, id));
    }

    @Override
    public void renameContact(String jid) {
        currentChatJid = jid;
    }

    @Override
    public void sendOfflineMessage(Contact from, String name)
            throws SmackException.NotConnectedException, XMPPException.XMPPErrorException, SmackException.NoResponseException, org.jxmpp.stringprep.XmppStringprepException, InterruptedException {
        // Same as sendChatMessage without the avatar.
        name = JidUtils.normalizeJid(name);
        name = StringEscapeUtils.escapeXml(name);
        if (from != null) {
            from.setDisplayName(name);
            dbStore.countContact(this.account, from);
            rosterApi.inviteUser(this.account, from.getJid(), name);
        }
    }

    @Override
    public void abortSmp2(SessionID id) {
        sessionManager.abortSmp2(id);
    }

    @Override
    public void removeContacts(String[] ids) {
        rosterApi.sendItems(ids);
    }

    @Override
    public void disconnect() {
        // Nulls the field after disconnecting so isConnected and isSubscribed report false; a
        // second call does nothing.
        if (connection != null) {
            connection.disconnect();
            connection = null;
        }
    }

    @Override
    public void handleEvent(SaveHistoryMode mode) {
        // null and NONE leave contacts unchanged; otherwise the mode is set on every cached
        // contact in memory and observers are told.
        if (mode == null || mode == SaveHistoryMode.NONE) {
            return;
        }
        for (Contact contact : getContactMap().values()) {
            contact.setOtrContext(mode);
        }
        clearCache();
    }

    @Override
    public boolean isSyncing() {
        return reconnecting.get();
    }

    @Override
    public synchronized void subscribeRoom(UserAccount account) {
        // Synchronized like getCurrentRoom; the field is also volatile, so unsynchronized readers
        // see the new account.
        this.account = account;
    }

    @Override
    public boolean isSecureSession() {
        return voiceAllowed;
    }

    protected Context getContext() {
        return SecureChat.getInstance();
    }

    @Override
    public synchronized void sendInvite(String login, String password, String resource) {
        // The user id is set for reports even when a connect is already running.
        Reporter.getInstance().setUserId(login);
        if (!connectInProgress.get()) {
            notifier.cancelPasswordNotification();
            submitTask(() -> {
                // Set inside the task; every early return below has already cleared it through
                // disconnectAndStop or checkDownloadSpeed.
                connectInProgress.set(true);
                BroadcastSender.sendLoginInProgress(getContext());
                if (!hasNetwork()) {
                    BroadcastSender.sendInternetLost(getContext());
                    disconnectAndStop();
                } else {
                    try {
                        startSampling2();
                        // The trial login comes first; a failed trial or a low measured speed ends
                        // the attempt.
                        if (!loginWithCredentials(login, password, resource) || !checkDownloadSpeed()) {
                            return;
                        }
                        connection = ConnectionFactory.createConnection(JidUtils.getDomain(login));
                        // The real connection keeps stanza from addresses, uses stream management
                        // with resumption and answers unknown IQs, then connects without logging
                        // in yet.
                        connection.setFromMode(XMPPConnection.FromMode.UNCHANGED);
                        connection.setUseStreamManagement(true);
                        connection.setUseStreamManagementResumption(true);
                        connection.setReplyToUnknownIq(true);
                        connection.connect();
                        account.setDomain(connection.getServiceName().toString());
                        account.setFlags(4157394041278L);
                        // Listeners added before login see stanzas that arrive right after
                        // authentication; false ends with a connection error that shows nothing.
                        if (!setupAfterConnect()) {
                            onConnectionError2(false);
                            return;
                        }
                    } catch (XMPPException e) {
                        handleXmppError(e);
                        return;
                    } catch (Exception e) {
                        biz.calnovan.Logger.error(e);
                        onConnectionError2(true);
                        return;
                    }
                    try {
                        // A successful login runs onConnected on this executor thread. XMPP
                        // failures report a login error; other failures schedule a retry while
                        // reconnecting and are reported otherwise.
                        connection.login(login, password, org.jxmpp.jid.parts.Resourcepart.from(resource));
                        onConnected();
                    } catch (XMPPException e) {
                        handleLoginError(e);
                    } catch (Exception e) {
                        if (isSyncing()) {
                            reconnector.scheduleRetry();
                            biz.calnovan.Logger.log("RECONNECTING", String.valueOf(isSyncing()));
                        } else {
                            biz.calnovan.Logger.logException(e);
                            handleLoginError(e);
                        }
                    }
                }
            });
        }
    }

    @Override
    public boolean isConnected() {
        return connection != null && connection.isConnected();
    }

    @Override
    public void setAvatar(Uri uri) {
        // Stored as the notifier's contact ringtone; getAvatarUri returns it, as uploadAvatar and
        // getProfileUri do for the message ringtone.
        notifier.setContactRingtone(uri);
    }

    @Override
    public synchronized UserAccount getCurrentRoom() {
        return account;
    }

    @Override
    public void uploadAvatar(Uri uri) {
        notifier.setMessageRingtone(uri);
    }

    @Override
    public void sendFile(String to, String messageId, String messageText) {
        dbStore.updateNames(to, messageId, messageText);
    }

    @Override
    public Reconnector getSettings() {
        return reconnector;
    }

    @Override
    public boolean isAutoConnect() {
        return connectInProgress.get();
    }

    @Override
    public void startSync() {
        // Disconnects and broadcasts an encryption error.
        disconnectAndStop();
        biz.calnovan.Logger.log(CHAT_TAG, "Database Error ");
        BroadcastSender.sendEncryptionError(getContext());
    }

    @Override
    public void stopSync() {
        // Logout reason 0, without reconnect.
        setPresenceMode(0);
    }

    @Override
    public void resetState() {
        // With remember-me on, the login is kept for startService. The secret is saved under the
        // login so syncEncryptedPassword can compare it at the next login, and the account is
        // added through AccountUtils.
        if (hasPendingMessages()) {
            CredentialStore.setUpn(account.getLogin());
        }
        PreferenceStore.setEncryptedUpn(account.getLogin(), account.getSecret());
        AccountUtils.addAccount(getContext(), account.getEncodedJid());
    }

    /**
     * Restores a remembered login after a restart (not after the user logged out) and needs a
     * non-blank login and password. With the store closed, the user is asked for the security
     * password; otherwise a reconnect is scheduled in 1 s. A failure reading credentials shows an
     * error, and a later failure clears them.
     */
    @Override
    public void startService() {
        if (hasPendingMessages() && !AppSettings.isUserLogout()) {
            String login;
            String password;
            String upn;
            try {
                Credentials credentials = CredentialStore.getCredentials();
                login = credentials.email;
                password = credentials.password;
                upn = PasswordHasher.hashPassword(login, password);
            } catch (Exception e) {
                biz.calnovan.Logger.error(e);
                SecureChat.getInstance().showToast(R.string.db_problem);
                return;
            }

            if (!RefStreams.of(new String[]{login, password}).anyMatch(JidUtils::isBlank)) {
                UserAccount account = new UserAccount(login, password);
                // The password hash is kept as status text; initAccount copies it onto the stored
                // account.
                account.setStatusText(upn);
                subscribeRoom(account);
                try {
                    // hasUnread reports whether the store is open.
                    if (!hasUnread()) {
                        notifier.notifySecurityPassword();
                    } else {
                        biz.calnovan.Logger.log(CHAT_TAG, "reconnectAfterKillingBySystem");
                        reconnector.unblock();
                        reconnector.forceConnect(1000L);
                    }
                } catch (Exception e) {
                    biz.calnovan.Logger.error(e);
                    CredentialStore.clearCredentials();
                }
            }
        }
    }

    @Override
    public void stopService() {
        try {
            reconnector.unblock();
            // Reconnect blocks are lifted, a connect follows after 500 ms, and a toast is shown.
            reconnector.forceConnect(500L);
            SecureChat.getInstance().showToast(R.string.reconnecting);
        } catch (Exception e) {
            biz.calnovan.Logger.error(e);
        }
    }

    @Override
    public boolean isRunning() {
        return authorized.get();
    }

    @Override
    public boolean isInitialized() {
        return connectionLost.get();
    }

    @Override
    public boolean isNetworkAvailable() {
        // True only when there is no network and no loss is being tracked; in the first 3 s after
        // a loss it is false because connectionLost is set.
        return !hasNetwork() && !connectionLost.get();
    }

    @Override
    public boolean isAuthenticated() {
        return isSyncing() || reconnector.isActive();
    }

    @Override
    public void clearCache() {
        // Observable ignores notifyObservers unless setChanged ran first, and observers run on the
        // calling thread.
        setChanged();
        notifyObservers();
    }

    @Override
    public boolean hasNetwork() {
        return biz.calnovan.NetworkUtils.isNetworkAvailable(getContext());
    }

    @Override
    public boolean hasPendingMessages() {
        // Returns the remember-me setting.
        return AppSettings.isRememberMe();
    }

    @Override
    public Uri getAvatarUri() {
        return notifier.getContactRingtone();
    }

    @Override
    public Uri getProfileUri() {
        return notifier.getMessageRingtone();
    }

    @Override
    public Map<String, Contact> getContactMap() {
        return contactsCache;
    }

    @Override
    public boolean isOnline() {
        return signedOut;
    }

    @Override
    public int getPendingCount() {
        return logoutReason;
    }

    @Override
    public void flushQueue() {
        logoutReason = -1;
    }

    @Override
    public void reconnect() {
        // The pair holds the unread count and the text for the notification.
        final Pair summary = ChatUtils.unreadSummary(getContactMap().values());
        notifier.notifyUnreadMessages((Integer) summary.first, (String) summary.second);
    }

    public void updateUnreadCount() {
        try {
            // Counts cached contacts with a subscribe request; allRooms stays true only if each of
            // them is a room, and with none it reports 0 and true. A concurrent cache change
            // during iteration is logged and no notification is sent.
            long unread = 0;
            boolean allRooms = true;
            Contact contact;
            for (final Map.Entry<String, Contact> entry : contactsCache.entrySet()) {
                contact = entry.getValue();
                if (contact.isSubscribeRequested()) {
                    unread++;
                    allRooms &= contact.isRoom();
                }
            }
            notifier.notifyNewContact(unread, allRooms);
        } catch (ConcurrentModificationException e) {
            biz.calnovan.Logger.error(e);
        }
    }

    @Override
    public long getLastSyncTime() {
        return System.currentTimeMillis() - lastConnectTime;
    }

    @Override
    public boolean isVerified() {
        return syncEnabled;
    }

    @Override
    public boolean isEncrypted() {
        return videoAllowed;
    }

    @Override
    public boolean isMuted() {
        return screenShareAllowed;
    }

    @Override
    public UserAccount getAccount() {
        return account;
    }

    @Override
    public RecordingController getPttController() {
        return mediaStore;
    }

    @Override
    public boolean hasUnread() {
        return dbStore.isOpen();
    }

    @Override
    public void markAllRead() {
        // The contacts sync request runs on the task executor.
        submitTask(() -> ContactsSyncService.requestSync(account));
    }

    @Override
    public void clearHistory() {
        // Nothing happens before the first login creates rosterApi.
        if (rosterApi != null) {
            rosterApi.closeRoom(getCurrentRoom());
        }
    }

    @Override
    public void refreshRoster() {
        refreshConnection(false);
    }

    protected void onNetworkConnected() {
        if (account != null) {
            clearCache();
            // 3 s after the network returns the connected broadcast goes out. With reconnects not
            // allowed and a live connection nothing more happens; otherwise pending handler tasks,
            // including the 10 s loss step, are cancelled unless a connect runs, and a retry is
            // scheduled.
            handler.postDelayed(() -> {
                try {
                    BroadcastSender.sendInternetConnected(getContext());
                    if (!reconnectAllowed.get() && isConnected()) {
                        biz.calnovan.Logger.debug(CHAT_TAG, "reconnection is not allowed");
                    } else {
                        if (!connectInProgress.get()) {
                            handler.removeCallbacksAndMessages(null);
                        }
                        biz.calnovan.Logger.log(CHAT_TAG, "handleConnectionAvailable " + reconnectAllowed + " " + isConnected());
                        reconnector.scheduleRetry();
                    }
                } catch (Exception e) {
                    // ignored
                }
            }, 3000L);
        }
    }

    /**
     * Timeline after a loss. At 0 s, connectionLost is set and initialSyncDone cleared. At 3 s,
     * reconnects are allowed if hasNetwork() is still false (this also lets startSampling2
     * run); otherwise connectionLost is cleared. At 10 s, if authorized, connectionLost is
     * cleared, and without hasNetwork() all contacts go offline and the reconnect notification
     * is shown.
     */
    protected void onNetworkDisconnected() {
        if (account != null) {
            connectionLost.set(true);
            initialSyncDone = false;
            clearCache();
            handler.postDelayed(() -> {
                if (!hasNetwork()) {
                    connectionLost.set(true);
                    reconnectAllowed.set(true);
                    biz.calnovan.Logger.log(CHAT_TAG, "handleConnectionLost");
                } else {
                    connectionLost.set(false);
                }
            }, 3000L);
            handler.postDelayed(() -> {
                if (isRunning()) {
                    connectionLost.set(false);
                    SecureChatService.showForegroundNotification(getContext());
                    if (!hasNetwork()) {
                        syncContactsToDb();
                        // Marks a change for the next notification after the one syncContactsToDb
                        // already sent.
                        setChanged();
                        BroadcastSender.sendInternetLost(getContext());
                        notifier.cancelReconnectNotification();
                        notifier.notifyReconnect(false);
                    }
                }
            }, 10000L);
        }
    }

    protected void syncContactsToDb() {
        // Holding the Hashtable's own monitor makes its get, put and remove on other threads wait
        // while online contacts are set to 205 and OTR status -1. Observers are told and the
        // database write runs after the lock is released (getContactById takes the model's monitor
        // before this one, so taking them in the other order could deadlock).
        synchronized (contactsCache) {
            StreamSupport.stream(getContactMap().values())
                    .filter(Contact::isOnline)
                    .forEach(contact -> {
                        contact.setOnlineStatus(205);
                        resetOtrState(contact);
                    });
        }
        clearCache();
        dbStore.refreshConversation(account);
    }

    @Override
    public boolean isSubscribed() {
        return connection != null && connection.isAuthenticated();
    }

    @Override
    public void closeSession() {
        // Acts only when authenticated and not already signed out. Example: a saved status of 201
        // becomes 202; any other saved status is just sent again through updateStatusInService.
        final boolean wasSignedOut = isOnline();
        signedOut = true;
        if (isSubscribed() && !wasSignedOut) {
            loadSavedStatus();
            if (onlineStatus == 201) {
                setOnlineStatus(202);
            } else {
                updateStatusInService();
            }
        }
    }

    protected void onRosterReloaded() {
        // Each reload posts its own 30 s step, so two reloads close together run
        // removeInvalidRequests twice.
        rosterReloadPending.set(true);
        handler.postDelayed(() -> {
            removeInvalidRequests();
            clearCache();
            initialSyncDone = true;
        }, 30000L);
        updateUnreadCount();
        clearCache();
    }

    public boolean clearDatabase() {
        // The store's isBlocked result; true also marks the database not ready and resets the
        // database timestamp.
        final boolean result = dbStore.isBlocked(account);
        if (result) {
            PreferenceStore.setDatabaseReady(account.getUpn(), false);
            AppSettings.setDatabaseTimestamp(0L);
        }
        return result;
    }

    @Override
    public void refreshAll() {
        // Iterates a copy so cache changes meanwhile do not disturb the loop. Hidden contacts take
        // the removal path; hidden chats become visible, active and empty, and hidden conference
        // chats are also removed after the room listener is told. The PIN is emptied and the
        // account saved last.
        final Set<Contact> contacts = new HashSet<>(getContactMap().values());
        for (Contact contact : contacts) {
            final String contactId = contact.getJid();
            biz.calnovan.Logger.debug("reset pin --> jid: %s", contactId);
            if (contact.isHidden()) {
                biz.calnovan.Logger.debug("reset pin ---> remove %s", contactId);
                createRoom(contactId);
            } else if (contact.isHiddenChat()) {
                biz.calnovan.Logger.debug("reset pin --->  clear %s", contactId);
                contact.setHidden(false);
                contact.setHiddenChat(false);
                contact.markActive();
                dbStore.updateContact(account, contact, false);
                dbStore.deleteMessages(account.getRowId(), contactId);

                if (JidUtils.isConferenceJid(contactId)) {
                    SecureChat.getListener().notifyRoomChanged(contactId);
                    createRoom(contactId);
                }
            }
        }
        account.setPin(PinHash.empty());
        dbStore.resetConversation(account);
        clearCache();
    }

    @Override
    public String getStatusText() {
        return currentChatJid;
    }

    @Override
    public boolean isIdle() {
        // Needs network and a finished initial sync.
        return hasNetwork() && initialSyncDone;
    }

    @Override
    public void resetNotifications() {
        // Restarts the sync task created at login, if there is one.
        if (syncThread != null) {
            syncThread.start();
        }
    }

    @Override
    public void notifyMessage(Message2 message) {
        // The peer is the other side of the message; connection errors from the transfer or topic
        // call are logged.
        final String partnerJid = ChatUtils.getPeerJid(getCurrentRoom(), message);
        try {
            fileTransfer.transferFile(message);
            rosterApi.setTopic(message.getMessageId(), partnerJid);
        } catch (SmackException.NotConnectedException | InterruptedException e) {
            biz.calnovan.Logger.error(e);
        }
    }

    protected void onConnected() {
        // Runs on the executor thread that logged in.
        serviceName = connection.getServiceName().toString();
        markConnectTime();
        // OMEMO comes up before the room manager registers its OMEMO listener on the rooms.
        SecureChat.getStore().initOmemo(connection);
        mucManager.onConnectionReady(connection);
        // Pending handler tasks and auto-enable counters from the old connection are dropped.
        handler.removeCallbacksAndMessages(null);
        autoEnableCounts.clear();
        // The chat manager must exist before initConnection adds the chat listener.
        chatManager = ChatManager.getInstanceFor(connection);
        // initAccount runs before initConnection so the listeners work with the merged account.
        initAccount();
        initConnection();
        registerSecureChatListeners();
        // Roster listeners are registered by now, so a reload that does not throw reaches
        // onRosterReloaded, which sets rosterReloadPending.
        reloadRoster();
        SecureChat.getInstance().notifyConnected();
        clearHistory();
        UsersPhotoService.startGet(getContext(), account.getUpn(), account.getJid(), account.getSecret());
        applyOnlineStatus();
        resetState();
        resetConnectionFlags();
        startDatabaseSync();
        notifier.cancelReconnectNotification();
        SecureChatService.showForegroundNotification(getContext());
        biz.calnovan.Logger.log(CHAT_TAG, "Logged as " + account.getJid());
        // Set by the reload just above, or by an earlier one since the last final logout.
        if (rosterReloadPending.get()) {
            BroadcastSender.sendLoginSuccess(getContext());
            flushPending();
            SuspendAccCheckService.schedulePeriodicCheck(getContext());
            stopSampling();
        }
        mucManager.onConnectionReady(connection);
    }

    @Override
    public void removeChat(Contact contact) {
        setContactBlocked(contact, false);
    }

    @Override
    public boolean isExpired(final long timestamp) {
        final long elapsed = SystemClock.elapsedRealtime() - timestamp;
        // Grouping: (authenticated, timestamp not negative, account set and elapsed time at least
        // the idle value) or signedOut. Example: idle value 60 000 and a timestamp 70 000 ms ago
        // give true; with signedOut set the result is true either way. timestamp uses
        // SystemClock.elapsedRealtime.
        return isSubscribed() && timestamp >= 0 && account != null && elapsed >= account.getIdleValue()
                || isOnline();
    }

    @Override
    public void sendReceipt(Contact contact) throws XMPPException, SmackException.NotConnectedException, SmackException.NoResponseException, org.jxmpp.stringprep.XmppStringprepException {
        // Toggles favourite, then writes both the roster group and the store.
        contact.toggleFavorite();
        rosterApi.setEntryInGroup(contact.getJid(), contact.isFavorite());
        dbStore.markRead(getCurrentRoom().getRowId(), contact.getJid(), contact.isFavorite());
    }

    @Override
    public void blockContact(Contact contact) {
        // Toggles hidden and stores the new value.
        boolean hidden = contact.isHidden();
        contact.setHidden(!hidden);
        dbStore.setDelivered(getCurrentRoom().getRowId(), contact.getJid(), !hidden);
    }

    @Override
    public void setOnlineStatus(int status) {
        int oldStatus = account.getOnlineStatus();
        // Only a change acts. Going to 205 sets contacts offline and restarts the initial sync
        // state; leaving 205 reports recent messages and saves the account. Status 201 also tells
        // the room manager the connection is ready.
        if (oldStatus != status) {
            account.setOnlineStatus(status);
            SecureChatService.showForegroundNotification(getContext());
            updateStatusInService();

            if (status == 205) {
                syncContactsToDb();
                initialSyncDone = false;
            } else if (oldStatus == 205) {
                forwardPendingMessages(null);
                submitTask(() -> dbStore.resetConversation(account));
            }
            if (mucManager != null && status == 201) {
                mucManager.onConnectionReady(connection);
            }
            clearCache();
        }
    }

    @Override
    public void unblockContact(Contact contact) {
        boolean hidden = contact.isHiddenChat();
        contact.setHiddenChat(!hidden);
        dbStore.setArchived(getCurrentRoom().getRowId(), contact.getJid(), !hidden);
    }

    @Override
    public boolean isEncrypted(Contact contact) {
        return sessionManager.isEncrypted(contact);
    }

    @Override
    public SessionStatus getSessionStatus(Contact contact) {
        return sessionManager.getSessionStatus(contact);
    }

    @Override
    public void pinContact(Contact contact) {
        // Null, offline or already encrypted contacts, and those with OTR status 0, get no
        // refresh.
        if (contact == null || !contact.isOnline()
                || isEncrypted(contact) || contact.getOtrStatus() == 0) {
            return;
        }
        sessionManager.refreshSession2(account.getJid(), contact.getJid());
    }

    public void resetOtrState(Contact contact) {
        // -1 is also what syncContactsToDb sets for contacts going offline.
        contact.setOtrStatus(-1);
    }

    @Override
    public int getUnreadCount(Contact contact) {
        return dbStore.insertContact(account, contact);
    }

    @Override
    public void storeAndSend(Message2 message) {
        // Unknown recipients are ignored. User messages are recorded via retryMessage first. With
        // OTR available, an encrypted session sends now; otherwise, unless OTR status is 0, a
        // session refresh is requested and this call sends nothing. Without OTR, plaintext goes
        // through encryptedSender unless isFlag26 is set, which shows a toast instead.
        Contact contact = getContactById(message.getTo());
        if (contact != null) {
            if (message.isUserMessage()) {
                retryMessage(message);
            }

            try {
                if (contact.isOtrAvailable()) {
                    if (isEncrypted(contact)) {
                        sessionManager.sendMessage(message);
                    } else if (contact.getOtrStatus() != 0) {
                        sessionManager.refreshSession2(account.getJid(), contact.getJid());
                    }
                } else if (!account.isFlag26()) {
                    encryptedSender.handle(message);
                } else {
                    SecureChat.getInstance().showToast(R.string.toast_plaintext_disabled);
                }
            } catch (Exception e) {
                biz.calnovan.Logger.logException(e);
            }
        }
    }

    // The members below are the names the screens, services and room classes call; each hands on to the
    // model member that does that work.

    @Override
    public void abortSmp(SessionID id) {
        abortSmp2(id);
    }

    @Override
    public void abortSmpSession(SessionID id) {
        sendAbortSmp(id);
    }

    @Override
    public void initiateSmp(SessionID id, String question, String answer) {
        startSmp(id, question, answer);
    }

    @Override
    public void answerSmp(SessionID id, String question, String answer) {
        respondSmp(id, question, answer);
    }

    /**
     * The chat with this jid is on screen: its texts count as read (as a group chat's do), so the
     * periodic sync starts their for-your-eyes-only countdown.
     */
    @Override
    public void activateChat(String jid) {
        renameContact(jid);
        removeContact(jid);
    }

    /** The chat with this jid left the screen: no chat is current unless another one took its place. */
    @Override
    public void deactivateChat(String jid) {
        if (jid != null && jid.equals(currentChatJid)) {
            currentChatJid = null;
        }
    }

    /** Brings the unread-messages notification up to date after a chat was opened. */
    @Override
    public void flushChatState() {
        reconnect();
    }

    @Override
    public void addMessage(Message2 message) {
        retryMessage(message);
    }

    @Override
    public void updateMessage(Message2 message) {
        // Updating and saving a file message both go through deleteMessage, which writes the
        // message flags under the message's lock.
        deleteMessage(message);
    }

    @Override
    public void resendMessage(Message2 message) {
        storeAndSend(message);
    }

    @Override
    public void saveFileMessage(Message2 message) {
        deleteMessage(message);
    }

    @Override
    public void sendFileMessage(Message2 message) {
        addPendingMessage(message);
    }

    @Override
    public void sendDisplayed(Contact contact, String messageId) {
        sendText(contact, messageId);
    }

    @Override
    public void applyOperations(ArrayList<ContentProviderOperation> operations) {
        applyBatch(operations);
    }

    @Override
    public Contact getChatByJid(String jid) {
        return getContactById(jid);
    }

    @Override
    public Contact getContact(String jid) {
        return getContactById(jid);
    }

    @Override
    public Contact getRoom(String jid) {
        return getContactById(jid);
    }

    @Override
    public void removeRoom(String jid) {
        // Takes the createRoom removal path.
        createRoom(jid);
    }

    @Override
    public ArrayList<String> getRecentJids(String roomJid) {
        return getRoomNames(roomJid);
    }

    @Override
    public void saveMember(OccupantModel member) {
        onRoomEvent(member);
    }

    @Override
    public void saveChat(Contact contact, boolean synced) {
        setContactTyping(contact, synced);
    }

    @Override
    public void updateChat(Contact contact, boolean favorite, boolean hiddenChat) {
        // favorite is passed as minorType and hiddenChat as online.
        setContactState(contact, favorite, hiddenChat);
    }

    @Override
    public void toggleHidden(Contact contact) {
        // Toggles hiddenChat through unblockContact.
        unblockContact(contact);
    }

    @Override
    public boolean isOtrSessionEncrypted(Contact contact) {
        return isEncrypted(contact);
    }

    @Override
    public void startCall(String jid, FragmentManager fragmentManager) {
        showDialog(jid, fragmentManager);
    }

    @Override
    public UserAccount getUserAccount() {
        return getCurrentRoom();
    }

    @Override
    public UserAccount getCurrentUser() {
        return getCurrentRoom();
    }

    @Override
    public UserAccount getSession() {
        return getCurrentRoom();
    }

    @Override
    public UserAccount getConnectionManager() {
        return getCurrentRoom();
    }

    @Override
    public void addAccount(UserAccount account) {
        subscribeRoom(account);
    }

    @Override
    public void connect(String login, String password, String resource) {
        sendInvite(login, password, resource);
    }

    @Override
    public BackupItem importAccount(BackupItem item, boolean customName) {
        return restoreItem(item, customName);
    }

    @Override
    public boolean isLoggedIn() {
        return isSubscribed();
    }

    @Override
    public boolean isLoggingIn() {
        return isAutoConnect();
    }

    /** The account has a PIN set. */
    @Override
    public boolean isLockEnabled() {
        UserAccount current = getCurrentRoom();
        return current != null && current.hasPin();
    }

    @Override
    public boolean isAwayByDefault() {
        return isOnline();
    }

    @Override
    public boolean isDisconnected() {
        return !isConnected();
    }

    /** No account, or its status is 205 (offline). */
    @Override
    public boolean isStatusUnavailable() {
        UserAccount current = getCurrentRoom();
        return current == null || current.getOnlineStatus() == 205;
    }

    @Override
    public void notifyStatus(int reason) {
        setPresenceMode(reason);
    }

    @Override
    public void setInForeground(boolean foreground) {
        // Passes foreground straight through; setPaused passes the inverse.
        setSoundEnabled(foreground);
    }

    /** A paused chat screen puts the reconnect schedule in background mode until it resumes. */
    @Override
    public void setPaused(boolean paused) {
        setSoundEnabled(!paused);
    }

    @Override
    public void setListener(ConnectionCallback callback) {
        onConnectionEvent(callback);
    }

    @Override
    public void resetPin() {
        refreshAll();
    }

    /** Writes the account row (settings, PIN, mute...) to the database. */
    @Override
    public void saveAccount() {
        final UserAccount current = getCurrentRoom();
        if (current != null) {
            submitTask(() -> dbStore.resetConversation(current));
        }
    }

    /** Saves the account and, when online, sends the presence that carries the settings. */
    @Override
    public void saveSettings() {
        saveAccount();
        if (rosterApi != null && isSubscribed()) {
            updateStatusInService();
        }
    }

    @Override
    public void updateSettings() {
        saveSettings();
    }

    /** Applies the account's default history mode to every chat. */
    @Override
    public void syncRoomSettings() {
        UserAccount current = getCurrentRoom();
        if (current != null) {
            handleEvent(current.getDefaultHistoryMode());
        }
    }

    @Override
    public void deleteHistory(Set<MessageType> types, String jid, long startDate, long endDate) {
        syncItems(types, jid, startDate, endDate);
    }

    @Override
    public MessageStore getDatabase() {
        return dbStore;
    }

    /** Tells the server about the e-mail notification setting. */
    @Override
    public void updateEmailNotification() {
        if (rosterApi != null && isSubscribed()) {
            rosterApi.sendPacket(new EmailNotificationIq());
        }
    }

    /**
     * Reposted on the handler until the contact has an encrypted OTR session, goes offline or runs
     * out of retries.
     */
    private class AutoEnableTask implements Runnable {
        private String jid;

        AutoEnableTask(String from) {
            jid = from;
        }

        @Override
        public void run() {
            try {
                // Unboxes the counter from autoEnableCounts; a missing key throws, which is caught
                // and logged.
                int retryCount = (Integer) autoEnableCounts.get(jid);
                biz.calnovan.Logger.debug("AutoenableRunnable run " + jid + " " + retryCount);
                Contact contact = getContactById(jid);
                // Not encrypted yet: a refresh is requested and, while online with fewer than 5
                // retries, the task is reposted. Example: counts 0 to 4 repost and the run seeing
                // 5 drops the key, so runs fall every 30 s up to 180 s.
                if (!isEncrypted(contact)) {
                    pinContact(contact);
                    if (contact.isOnline()
                            && retryCount < OTR_ENABLE_RETRIES) {
                        autoEnableCounts.put(jid, retryCount + 1);
                        handler.postDelayed(this,
                                OTR_ENABLE_DELAY);
                    } else {
                        autoEnableCounts.remove(jid);
                    }
                } else {
                    // Once encrypted, queued messages for the jid are resent through
                    // requestRoomInfo, subject to its 5 s limit.
                    autoEnableCounts.remove(jid);
                    requestRoomInfo(jid);
                }
            } catch (Exception e) {
                biz.calnovan.Logger.error(e);
            }
        }
    }

}
