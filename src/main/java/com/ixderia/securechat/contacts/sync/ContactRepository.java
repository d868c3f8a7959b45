/*
 * Keeps chat roster accounts and vCard-based contacts in step across two ContactStore instances,
 * using ChatService for messaging, key removal and account lookups. Writes go to primaryStore and
 * then secondaryStore, and most end with requestSync so ContactsSyncService pulls the change into
 * the Android contacts. syncContacts compares server ContactInfo2 versions with primaryStore
 * versions and hands jids to refreshContacts, deleteContacts and purgeContacts. The lookups merge
 * account data onto the stored Contact and return both as a Pair. The Async methods wrap blocking
 * calls in fromCallable Observables, which run only when subscribed and on the subscriber's
 * thread.
 */
package com.ixderia.securechat.contacts.sync;

import android.content.Context;
import android.content.OperationApplicationException;
import android.net.Uri;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;

import com.ixderia.securechat.connection.ChatService;
import com.ixderia.securechat.contacts.ContactStore;
import com.ixderia.securechat.contacts3.Contact;
import com.ixderia.securechat.contacts3.EmailType;
import com.ixderia.securechat.vcard.ContactParser;
import com.ixderia.securechat.vcard.MessageMapper;
import com.ixderia.securechat.crypto.AppFiles;
import com.ixderia.securechat.crypto.JidUtils;
import com.ixderia.securechat.contactbook.ContactInfo2;
import com.ixderia.securechat.securepack.ContactId;
import com.ixderia.securechat.service.ContactsSyncService;

import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import java8.util.stream.StreamSupport;

import biz.calnovan.Logger;
import rx.Observable;
import rx.schedulers.Schedulers;

public class ContactRepository
{
    /**
     * Every write goes to both stores, primary first. Lookups by jid try primary before secondary,
     * while findContactPair reads only secondary, by raw id.
     */
    ContactStore primaryStore;
    ContactStore secondaryStore;

    private ChatService model;

    private Context context;

    public ContactRepository(ContactStore primaryStore, ContactStore secondaryStore, ChatService model, Context context) {
        this.primaryStore = primaryStore;
        this.secondaryStore = secondaryStore;
        this.model = model;
        this.context = context;
    }

    /**
     * The jid and version from ContactInfo2 overwrite whatever the parsed vCard held, so the
     * stored version matches the server's for the next syncContacts comparison.
     */
    private Contact buildContact(ContactInfo2 ci) {
        Contact contact = ContactParser.parseVCard(ci.getVCard());
        contact.jid = ci.getJid();
        contact.version = ci.getVersion();
        return contact;
    }

    /**
     * Scans every account in the model's contact map and matches the UPN without regard to case.
     * The first match wins, and null means none matched.
     */
    private com.ixderia.securechat.contact.Contact findAccountByUpn(final String upn) {
        return StreamSupport.stream(getModel().getContactMap().values())
                .filter(contact -> contact.getUpn().equalsIgnoreCase(upn)).findFirst()
                .orElse(null);
    }

    /**
     * A jid with no domain part, such as a bare user name, falls back to the current room's
     * domain. The result is whatever encryptMessage returns for that jid and domain.
     */
    final String resolveJid(String jid) throws Exception {
        String directedTo = JidUtils.getDomain(jid);

        if (JidUtils.isBlank(directedTo)) {
            directedTo = getModel().getCurrentRoom().getDomain();
        }
        return getModel().encryptMessage(jid, directedTo);
    }

    /**
     * Each sync request is tied to the current room, whichever room the contact came from.
     */
    private void requestSync(String jid){
        ContactsSyncService.requestSyncWithJid(getModel().getCurrentRoom(), jid);
    }

    /**
     * A chat contact was added to the roster: the sync adapter brings it into the Android contacts.
     */
    public void addContact(com.ixderia.securechat.contact.Contact account) {
        requestSync(account.getJid());
    }

    /**
     * A blank contact.jid is filled from the normalized jidOfKey when one is given, and otherwise
     * from the contact's primaryJid. If isMessageAllowed refuses, nothing is stored or synced and
     * null is returned.
     */
    final Contact saveNewContact(Contact contact, final String jidOfKey) throws Exception {
        Contact result = null;

        boolean keyPinned = !JidUtils.isBlank(jidOfKey);

        if (JidUtils.isBlank(contact.jid)) {
            contact.jid = keyPinned ? JidUtils.normalizeJid(jidOfKey) : contact.primaryJid();
        }

        Logger.debug("saving new contact: JID = " + contact.jid + " contact: " + contact.toString());

        // removeKey gets the vCard string of the contact as it is now, so the jid must already be
        // filled in above.
        if (getModel().isMessageAllowed(contact, keyPinned)) {
            getModel().removeKey(contact.jid, MessageMapper.toVCardString(contact));

            primaryStore.insert(contact);
            secondaryStore.insert(contact);

            requestSync(contact.jid);
            result = contact;
        }
        return result;
    }

    /**
     * Failure to look up or message the account is logged and swallowed, so the stores are still
     * updated. Store failures propagate to the caller.
     */
    final void updateContact(Contact contact) throws RemoteException, OperationApplicationException {

        Logger.debug("updating contact: JID = " + contact.jid + " contact: " + contact.toString());

        try {
            com.ixderia.securechat.contact.Contact account = getModel().getContactById(contact.getJid());
            if (account != null) {
                getModel().sendChatMessage(account, contact);
            }
        } catch (Exception e) {
            Logger.error(e);
        }
        primaryStore.update(contact);
        secondaryStore.update(contact);

        getModel().removeKey(contact.jid, MessageMapper.toVCardString(contact));

        requestSync(contact.jid);
    }

    /**
     * The account's own avatar URI wins. The content URI for the UPN is used only when the photo
     * file exists. Any exception is logged, and the value found so far, possibly null, is
     * returned.
     */
    public @Nullable Uri getPhotoUri(Context context, com.ixderia.securechat.contact.Contact account) {
        Uri photoUri = account.getAvatarUri();

        try {
            File avatarFile = AppFiles.getContactPhotoFile(context, account.getUpn());

            if ( (photoUri == null) && avatarFile.exists() ){
                photoUri = Uri.parse(AppFiles.getContactPhotoContentUri(account.getUpn()));
            }
        } catch (Exception ex) {
            Logger.error(ex);
        }
        return photoUri;
    }

    /**
     * Either half of the Pair may be null. The account is searched only when the raw id finds a
     * contact, by matching its primaryJid against account UPNs. The stored Contact object is
     * changed in place, the same way lookupContactPair changes it.
     */
    public Pair<com.ixderia.securechat.contact.Contact, Contact> findContactPair(ContactId id){
        com.ixderia.securechat.contact.Contact account = null;
        Contact contact = secondaryStore.getByRawId(id.getRawId());
        if (contact != null) {
            account = findAccountByUpn(contact.primaryJid());
            if (account != null) {
                contact.jid = account.getJid();
                // isDeleted mirrors the account's notifiable flag.
                contact.isDeleted = account.isNotifiable();

                Uri photoUri = getPhotoUri(context, account);
                contact.customData = photoUri == null ? null : photoUri.toString();

                if (JidUtils.isBlank(contact.getDisplayName())) {
                    contact.givenName = account.getSortName();
                }
                if (JidUtils.isBlank(contact.primaryJid())) {
                    contact.addEmail(account.getUpn(), EmailType.Upn);
                }
            }
        }

        return new Pair<>(account, contact);
    }

    /**
     * sendReceipt runs first; if it throws, neither store is updated and no sync is requested.
     */
    public void applyAccount(com.ixderia.securechat.contact.Contact account, Contact contact) throws Exception {
        getModel().sendReceipt(account);
        contact.isStarred = account.isFavorite();

        primaryStore.update(contact);
        secondaryStore.update(contact);
        requestSync(account.getJid());
    }

    /**
     * Emits true once updateContact returns, or an error if a store update threw.
     */
    public Observable<Boolean> saveContactAsync(final Contact contact){
        return Observable.fromCallable(() -> {
            updateContact(contact);
            return true;
        });
    }

    /**
     * Emits whatever saveNewContact returns, which is null when the model refuses the contact.
     */
    public Observable<Contact> rebindContactAsync(final Contact contact, final String jidOfKey){
        return Observable.fromCallable(() -> saveNewContact(contact, jidOfKey));
    }

    Contact findContactByJid(String jid){

        Contact contact = primaryStore.getByJid(jid);
        if (contact == null){
            contact = secondaryStore.getByJid(jid);
        }
        return contact;
    }

    /**
     * Contact fields are merged only when both the account and the contact were found. Otherwise
     * the Pair is returned as found.
     */
    public Pair<com.ixderia.securechat.contact.Contact, Contact> lookupContactPair(final String jid){
        com.ixderia.securechat.contact.Contact account = getModel().getContactById(jid);
        Contact contact = findContactByJid(jid);

        if ((contact != null) && (account != null)) {
            contact.jid = account.getJid();
            contact.isDeleted = account.isNotifiable();

            Uri photoUri = getPhotoUri(context, account);
            contact.customData = photoUri == null ? null : photoUri.toString();
            if (JidUtils.isBlank(contact.getDisplayName())) {
                contact.givenName = account.getSortName();
            }
            if (JidUtils.isBlank(contact.primaryJid())) {
                contact.addEmail(account.getUpn(), EmailType.Upn);
            }
        }

        return new Pair<>(account, contact);
    }

    public Observable<String> resolveJidAsync(final String jid){
        return Observable.fromCallable(() -> resolveJid(jid));
    }

    /**
     * For example, with local versions {a:3, b:2, c:1} and a server list of a v2, b v2 and d v1: a
     * goes to forUpdate, b is unchanged, d goes to forDelete, and c is left in the map and is
     * added to forUpdate later. remove() consumes entries from the map returned by getVersions, so
     * only local-only jids are left in it.
     */
    public void syncContacts(List<ContactInfo2> contacts) {
        Map<String, Integer> versions = primaryStore.getVersions();

        List<String> forUpdate = new LinkedList<>();
        List<String> forRemoval = new LinkedList<>();
        List<String> forDelete = new LinkedList<>();

        for (ContactInfo2 ci : contacts) {
            Integer version = versions.remove(ci.getJid());
            if (version == null) {
                forDelete.add(ci.getJid());
            } else {
                if (version > ci.getVersion()) {
                    // local copy is newer than the server's
                    forUpdate.add(ci.getJid());
                } else if (version < ci.getVersion()) {
                    // server copy is newer than the local one
                    forRemoval.add(ci.getJid());
                }
            }
        }

        // local contacts the server does not list
        forUpdate.addAll(versions.keySet());

        // refreshContacts returns at once and runs on the io scheduler. deleteContacts and
        // purgeContacts run on the calling thread.
        refreshContacts(forUpdate);
        deleteContacts(forRemoval);
        purgeContacts(forDelete);
    }

    protected ChatService getModel() {
        return model;
    }

    /**
     * Contacts are written with update, not insert. A failure on one contact is logged and the
     * rest still go on.
     */
    public void processContacts(List<ContactInfo2> contacts) {
        StreamSupport.stream(contacts)
                .map(ci -> buildContact(ci))
                .forEach(contact -> {
                    try {
                        Logger.debug("saving contact %s version %d from server", contact.jid, contact.version);
                        primaryStore.update(contact);
                        secondaryStore.update(contact);
                    } catch (Exception ex) {
                        Logger.error(ex);
                    }
                });
    }

    /**
     * Each jid's contact, found in either store, is turned into a vCard string for removeKey. The
     * first error is logged and stops the jids that remain.
     */
    private void refreshContacts(List<String> jids){
        Observable.from(jids)
                .map(jid -> findContactByJid(jid))
                .map(contact -> new Pair<>(contact.jid, MessageMapper.toVCardString(contact)))
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe( p -> getModel().removeKey(p.first, p.second),
                        e -> Logger.error(e));
    }


    private void deleteContacts(List<String> jids) {
        // An empty list makes no call to the model.
        if (!jids.isEmpty()) {
            getModel().removeContacts(jids.toArray(new String[jids.size()]));
        }
    }


    /**
     * Runs on the caller's thread because no scheduler is set. The first failed delete is logged
     * and ends the remaining deletions.
     */
    private void purgeContacts(List<String> jids){

        Observable.from(jids)
                .flatMap(jid -> Observable.fromCallable(() -> {
                    primaryStore.deleteByJid(jid);
                    secondaryStore.deleteByJid(jid);
                    return true;
                }))
                .subscribe(result -> {
                }, e -> Logger.error(e));
    }
}
