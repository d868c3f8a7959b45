/*
 * Runs a multi-user chat room settings screen: it loads occupants, affiliates and the room name
 * from the chat listener, and member lists from a local cursor, then sends the results to
 * RoomSettingsView. Network work runs on the RxJava io scheduler, and results come back on the
 * Android main thread through small helper classes in this package. Those helpers reach back into
 * the package-private view field and the selfOccupant and selfAffiliated flags. They also read the
 * static roomJid, so the constructor must set it before any load starts.
 */
package com.ixderia.securechat.muc.mvc;

import android.database.Cursor;

import com.ixderia.securechat.SecureChat;
import com.ixderia.securechat.crypto.JidUtils;
import com.ixderia.securechat.database.ChatSqlBuilder;
import com.ixderia.securechat.session.UserAccount;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import biz.calnovan.RxSubscriptions;
import biz.calnovan.ValueHolder;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.muc.Affiliate;
import org.jivesoftware.smackx.muc.MUCAffiliation;
import org.jivesoftware.smackx.muc.MUCRole;
import org.jivesoftware.smackx.muc.Occupant;
import org.jxmpp.stringprep.XmppStringprepException;

import rx.Observable;
import rx.Single;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MucRoomPresenter {

    /**
     * Package-private so the helper actions in this package can call the view directly.
     */
    RoomSettingsView view;
    /**
     * OccupantHandler sets this to true when an admin affiliate matches the user, and nothing here
     * resets it.
     */
    boolean selfAffiliated = false;
    /**
     * handleOccupant sets this when an occupant's JID equals the user's full JID; once true it
     * stays true.
     */
    boolean selfOccupant = false;
    private Subscription subscription;
    private Subscription membersSubscription;
    private Subscription subjectSubscription;
    /**
     * Static, so all presenter instances share one value, and the most recent constructor call
     * decides which room every fetcher queries.
     */
    static String roomJid;

    public MucRoomPresenter(RoomSettingsView view, String roomJid) {
        this.view = view;
        // This must come before loadRoomMembers, because ListFetcher and the other helpers read
        // the static field when they run.
        this.roomJid = roomJid;
        SecureChat.getListener().checkRoomActive(roomJid);
        loadRoomMembers();
    }

    final void handleOccupant(Occupant occupant, String selfJid) {
        // Compound OR keeps the flag true once any occupant has matched.
        selfOccupant |= occupant.getJid().equals(selfJid);
        // showOwner is called for every occupant, whether or not it is the user.
        view.showOwner(occupant);
    }

    /**
     * Returns true only for a role that is non-null and not none.
     */
    static Boolean hasRole(Occupant occupant) {
        return occupant.getRole() != null && occupant.getRole() != MUCRole.none;
    }

    static Boolean isOwner(Occupant occupant) {
        return occupant.getAffiliation().equals(MUCAffiliation.owner);
    }

    /**
     * Returns the listener's raw admin list for the current room, and any exception propagates to
     * the caller.
     */
    static List fetchAffiliates() throws Exception {
        return SecureChat.getListener().getRoomAdmins(roomJid);
    }

    /**
     * Wraps the single JID in a one-element list. A malformed address is logged and not rethrown.
     */
    public static void inviteUser(String jid) {
        try {
            SecureChat.getListener().inviteMembers(Collections.singletonList(jid), roomJid);
        } catch (XmppStringprepException e) {
            biz.calnovan.Logger.error(e);
        }
    }

    public static void kickUser(String jid) {
        try {
            SecureChat.getListener().kickMember(jid, roomJid);
        } catch (SmackException.NotConnectedException | XMPPException.XMPPErrorException | SmackException.NoResponseException | InterruptedException | XmppStringprepException e) {
            biz.calnovan.Logger.error(e);
        }
    }

    /**
     * Like kickUser, every listed failure is logged and the method returns normally.
     */
    public static void banUser(String jid) {
        try {
            SecureChat.getListener().banUser(jid, roomJid);
        } catch (SmackException.NotConnectedException | XmppStringprepException | InterruptedException | SmackException.NoResponseException | XMPPException.XMPPErrorException e) {
            biz.calnovan.Logger.error(e);
        }
    }

    /**
     * Stores the name locally for the current account and room; the server is not contacted.
     */
    final void saveDisplayName(String displayName) {
        ChatSqlBuilder.updateDisplayedName(SecureChat.getModel().getAccount(), roomJid, displayName);
    }

    private void loadRoomMembers() {
        view.showProgress();
        // Appends the Smack resource, e.g. alice@host becomes alice@host/Smack, and
        // OccupantHandler strips it again before comparing affiliates.
        String fullJid = SecureChat.getModel().getAccount().getJid() + "/Smack";

        // Fetches the moderator list, flattens it into single items and passes them through two
        // predicates.
        final Observable<Occupant> occupants = Observable.fromCallable(ListFetcher.getInstance())
                .flatMap(ListToObservableFunc.getInstance())
                .filter(OccupantMappingFunc.getInstance())
                .filter(OccupantSelectorFunc.getInstance());

        // Flattens the fetched list, then RoleFilter and AdminFilter keep only admins with an
        // active role.
        final Observable<Affiliate> affiliates = Observable.fromCallable(ListSupplierCallable.getInstance())
                .flatMap(ListToObservable.getInstance())
                .filter(RoleFilter.getInstance())
                .filter(AdminFilter.getInstance());

        // Both sources run on io, and each element is handled on the main thread. UpdateViewAction
        // runs only when both finish; if either fails, the error goes to MergeErrorLogger and the
        // progress indicator shown above stays visible.
        membersSubscription = Observable.merge(occupants, affiliates)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(OccupantHandler.create(this, fullJid), MergeErrorLogger.getInstance(), UpdateViewAction.create(this));
    }

    public String getDisplayLabel(String jid) {
        String uname = JidUtils.extractUsername(jid);
        boolean self = isSelf(jid);
        // For example, the user's own JID gives the username followed by " (You)", and any other
        // JID gives the bare username.
        return self ? uname + " (You)" : uname;
    }

    public boolean isSelf(String jid) {
        final UserAccount model = SecureChat.getModel().getAccount();
        // Only usernames are compared, so the domain and resource parts of either JID are ignored.
        return JidUtils.extractUsername(jid).equals(JidUtils.extractUsername(model.getLogin()));
    }

    public void setNickname(String nickname) {
        // No observeOn is used, so SetDisplayNameAction runs on an io thread. It receives the same
        // nickname both as its constructor argument and as the emitted value.
        subscription = Single.just(nickname)
                .subscribeOn(Schedulers.io())
                .subscribe(SetDisplayNameAction.create(this, nickname), SingleErrorLogger.getInstance());
    }

    public void leaveRoom() {
        // Order: leave on the server, update the local model, then close the screen.
        SecureChat.getListener().leaveRoom(roomJid);
        SecureChat.getModel().createRoom(roomJid);
        view.finishAsLeft();
    }

    public void onDestroy() {
        // Cancels the subscriptions made by setNickname and loadRoomMembers.
        RxSubscriptions.unsubscribeAll(subscription);
        RxSubscriptions.unsubscribeAll(membersSubscription);
        RxSubscriptions.unsubscribeAll(subjectSubscription);
    }

    /**
     * This stays false until the loadRoomMembers stream delivers a matching affiliate.
     */
    public boolean isSelfAffiliated() {
        return selfAffiliated;
    }

    public boolean isSelfOccupant() {
        return selfOccupant;
    }

    public void loadSubject() {
        // The name is resolved on io and shown on the main thread through ViewStringAction.
        subjectSubscription = Single.fromCallable(SubjectFetcher.getInstance())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ViewStringAction.create(this), FetchErrorLogger.getInstance());
    }

    public void loadRoomConfig() {
        try {
            // Runs on the calling thread, and only XmppStringprepException is caught here.
            view.showOnlineCount(SecureChat.getListener().getOccupantCount(roomJid));
        } catch (XmppStringprepException e) {
            biz.calnovan.Logger.error(e);
        }
    }

    public ArrayList<String> getRecentJids() {
        return SecureChat.getModel().getRoomNames(roomJid);
    }

    public void loadMembersFromCursor(Cursor cursor) {
        // A null or empty cursor skips the stream and tells the view there is no room info.
        if (cursor != null && cursor.getCount() != 0) {
            final ArrayList members = new ArrayList<>();
            final ArrayList admins = new ArrayList<>();
            final ArrayList invited = new ArrayList<>();
            // Shared with AffiliateSorter, which sets it, and AffiliationUpdateAction, which reads
            // it after the last row.
            final ValueHolder<Boolean> selfFound = new ValueHolder<>(false);
            String selfJid = SecureChat.getModel().getAccount().getLogin();
            // Rows are read and mapped on io, and sorting and the final view update happen on the
            // main thread, so the lists are only touched on one thread.
            RxSubscriptions.CursorObservable.fromCursor(cursor, false)
                    .subscribeOn(Schedulers.io())
                    .map(CursorMapper.getInstance())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(AffiliateSorter.create(selfJid, selfFound, members, admins, invited),
                            CursorErrorLogger.getInstance(),
                            AffiliationUpdateAction.create(this, selfFound, admins, members, invited));

        } else {
            view.onNoMucInfo();
        }
    }

}
