/*
 * Keeps the user's own photo and contacts' photos in step with an Exchange server. Static start
 * methods pack upn, jid, password and photo path into an Intent, and onHandleIntent matches its
 * action string to upload, fetch or delete the user's photo, or to fetch contact photos. Images
 * are stored as JPEG files through AppFiles, and the user's avatar is also recorded as a
 * upn-to-URI row through ContactsEditProvider. Outcomes go out through BroadcastSender or a roster
 * change notification, and lastUpn is state shared with the helper actions while contact photos
 * stream in.
 */
package com.ixderia.securechat.service;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;

import com.ixderia.billing.discovery.Discovery;
import com.ixderia.billing.exchange.ExchangeClient;
import com.ixderia.billing.ews.rest.EwsPhotoClient;
import com.ixderia.billing.rest.RestErrorParser;
import com.ixderia.billing.rest.dto.request.ExchangePhoto;
import com.ixderia.securechat.AppConfig;
import com.ixderia.securechat.SecureChat;
import com.ixderia.securechat.camera.PhotoProcessor;
import com.ixderia.securechat.connection.ChatService;
import com.ixderia.securechat.crypto.AppFiles;
import com.ixderia.securechat.crypto.JidUtils;
import com.ixderia.securechat.database.ChatSqlBuilder;
import com.ixderia.securechat.database.SecureChatProvider;
import com.ixderia.securechat.receiver.BroadcastSender;
import com.ixderia.securechat.securepack.ContactsEditProvider;
import com.ixderia.securechat.storage.PreferenceStore;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

import biz.calnovan.Logger;

import retrofit2.adapter.rxjava.HttpException;

import rx.Observable;
import rx.schedulers.Schedulers;

public class UsersPhotoService extends IntentService {
    /**
     * Contact upn of the latest photo response in fetchContactAvatars. SetLastUpnAction writes it,
     * and LogUpnAction and the save step read it, because the response body does not name its
     * contact.
     */
    String lastUpn = "";

    public UsersPhotoService() {
        super("UsersPhotoService");
    }

    /**
     * Handles update. Only response code 200 counts as success, and then the jid's avatar URI is
     * recorded for upn; every outcome, errors included, ends in one photo-update broadcast.
     */
    private void uploadPhoto(final Intent intent) {
        final String upn = intent.getStringExtra("upn");
        final String jid = intent.getStringExtra("jid");
        final String password = intent.getStringExtra("password");
        final String photoPath = intent.getStringExtra("photoPath");
        final ExchangeClient client = new ExchangeClient(AppConfig.getInstance(), upn, password);
        // fromCallable runs PhotoProcessor.encodeUnderLimit only when subscribed, and a failure in
        // it is emitted as an Rx error instead of being thrown here.
        Observable<ExchangePhoto> callable = Observable.fromCallable(
                () -> new ExchangePhoto(upn, PhotoProcessor.encodeUnderLimit(photoPath)));
        client.publishPhoto2(callable)
                .subscribeOn(Schedulers.immediate()).subscribe(response -> {
                    boolean success = false;
                    if (response.responseCode == 200) {
                        success = true;
                        final String contentUri = AppFiles.getAvatarContentUri(jid);
                        getContentResolver().insert(ContactsEditProvider.USER_AVATAR_URI,
                                ChatSqlBuilder.buildUpnUriValues(upn, contentUri));
                    }
                    BroadcastSender.sendPhotoUpdate(getApplicationContext(), success, response.message);
                },
                throwable -> {
                    SecureChat.getInstance().reportError(throwable.getMessage());
                    BroadcastSender.sendPhotoUpdate(getApplicationContext(), false, throwable.getMessage());
                });
    }

    /**
     * Handles get: the host comes from autodiscovery on the domain of upn. A decoded photo is
     * saved and success is broadcast with an empty message. BitmapFactory returns null for
     * undecodable data, which then fails inside saveAvatar and is broadcast as a failure by the
     * catch.
     */
    private void fetchAvatar(final Intent intent) {
        final String upn = intent.getStringExtra("upn");
        final String jid = intent.getStringExtra("jid");
        final String password = intent.getStringExtra("password");
        Observable.just(upn)
                .map(JidUtils::getDomain)
                .map(Discovery::autodiscoverHost)
                .flatMap(host -> EwsPhotoClient.getPhoto2(host, upn, password))
                .subscribeOn(Schedulers.immediate())
                .subscribe(body -> {
                            try {
                                final Bitmap bitmap = BitmapFactory.decodeStream(body.byteStream());
                                body.close();
                                saveAvatar(upn, jid, bitmap);
                                BroadcastSender.sendPhotoUpdate(getApplicationContext(), true, "");
                            } catch (Exception e) {
                                BroadcastSender.sendPhotoUpdate(getApplicationContext(), false, e.getMessage());
                            }
                        },
                        error -> {
                            // Non-404 errors keep the local avatar and broadcast their own
                            // message; the 404 branch clears it to null.
                            String message = error.getMessage();
                            // no photo on the server: drop the local copy as well
                            if (RestErrorParser.toApiError(error).responseCode == 404) {
                                removeAvatar(upn, jid);
                                message = null;
                            }
                            BroadcastSender.sendPhotoUpdate(getApplicationContext(), false, message);
                            Logger.logError(error);
                        });
    }

    /**
     * Handles delete: the local avatar row and file are removed only on response code 200. Errors
     * broadcast failure with a null message and are logged.
     */
    private void deletePhoto(final Intent intent) {
        final String upn = intent.getStringExtra("upn");
        final String jid = intent.getStringExtra("jid");
        final String password = intent.getStringExtra("password");
        final ExchangeClient client = new ExchangeClient(AppConfig.getInstance(), upn, password);
        client.deletePhoto2().subscribeOn(Schedulers.immediate())
                .subscribe(response -> {
                            boolean success = false;
                            if (response.responseCode == 200) {
                                success = true;
                                removeAvatar(upn, jid);
                            }
                            BroadcastSender.sendPhotoUpdate(getApplicationContext(), success, response.message);
                        },
                        error -> {
                            BroadcastSender.sendPhotoUpdate(getApplicationContext(), false, null);
                            Logger.logError(error);
                        });
    }

    /**
     * Handles get_contacts: downloads a photo for each jid in the current session's list, then
     * notifies roster observers. The interval ticks run off this thread, so the latch below keeps
     * onHandleIntent from returning until the stream ends.
     */
    private synchronized void fetchContactAvatars(final Intent intent) {
        final String upn = intent.getStringExtra("upn");
        final String password = intent.getStringExtra("password");
        Logger.log("getContactAvatars " + upn);
        // The sync time is stamped before any download, so a batch that later fails still counts
        // as done; when isSyncExpired reports false the request is dropped.
        if (PreferenceStore.isSyncExpired(upn)) {
            PreferenceStore.setLastSyncTime(upn);
        } else {
            Logger.log("getContactAvatars forbidden");
            return;
        }
        Observable<String> upnObservable = Observable.just(upn).map(JidUtils::getDomain)
                .map(Discovery::autodiscoverHost).doOnNext(host -> Logger.log("resolved " + host));
        // one contact every two seconds
        Observable<Long> tick = Observable.interval(2000L, TimeUnit.MILLISECONDS);
        // Each jid is paired with one tick, so three contacts go out at about 2, 4 and 6 seconds.
        // zipWith completes when the list runs out, although interval never does.
        Observable<String> contactObservable = Observable.fromCallable(
                        () -> ChatSqlBuilder.listJidsForUser(getApplicationContext(), getModel().getSession().getRowId()))
                .flatMap(Observable::from)
                .map(Object::toString)
                .zipWith(tick, (contact, time) -> contact);
        final CountDownLatch done = new CountDownLatch(1);
        // After the single host arrives, each contact gets its own request. Success records the
        // contact in lastUpn, and a 404 deletes its stored photo. Any error becomes null, so one
        // failed contact does not end the batch.
        Observable.combineLatest(upnObservable, contactObservable,
                        (host, contact) -> EwsPhotoClient.getPhoto5(contact, host, upn, password)
                                .doOnNext(SetLastUpnAction.create(this, contact))
                                .doOnNext(LogUpnAction.create(this))
                                .doOnError(RemoveMissingPhotoAction.create(this, contact))
                                .onErrorReturn(EmptyBodyOnErrorFunc.instance()))
                .flatMap(observable -> observable)
                .filter(body -> body != null)
                .subscribeOn(Schedulers.immediate())
                .subscribe(body -> {
                            try {
                                // Saved under lastUpn, which SetLastUpnAction set just before this
                                // body was emitted; IO and null-pointer failures are logged and
                                // skip only this contact.
                                final Bitmap bitmap = BitmapFactory.decodeStream(((ResponseBody) body).byteStream());
                                ((ResponseBody) body).close();
                                saveContactBitmap(lastUpn, bitmap);
                            } catch (IOException | NullPointerException e) {
                                Logger.logError(e);
                            }
                        },
                        error -> {
                            // A stream error ends the batch without the roster notification but
                            // still releases the latch.
                            Logger.logError((Throwable) error);
                            done.countDown();
                        },
                        () -> {
                            // Reached once all contact requests have finished, so roster observers
                            // are notified a single time.
                            notifyContactsUpdated();
                            done.countDown();
                        });
        try {
            done.await();
        } catch (InterruptedException e) {
            // Restores the interrupt flag; the method then returns without waiting further.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Handles get_contact for contact_upn using the user's credentials. On success it saves the
     * photo and notifies roster observers; a 404 deletes the stored photo, and errors are logged
     * and replaced with null.
     */
    private void fetchContactAvatar(final Intent intent) {
        Logger.log("getContactAvatar");
        final String upn = intent.getStringExtra("upn");
        final String contactUpn = intent.getStringExtra("contact_upn");
        final String password = intent.getStringExtra("password");
        Observable.just(upn)
                .map(JidUtils::getDomain)
                .map(Discovery::autodiscoverHost)
                .flatMap(host ->
                        EwsPhotoClient.getPhoto5(contactUpn, host, upn, password).doOnError(error -> {
                                    Logger.logError(error);
                                    if (isNotFound(error)) {
                                        deleteContactBitmap(contactUpn);
                                    }
                                }
                        )
                                .onErrorReturn(error -> null)
                )
                .subscribeOn(Schedulers.immediate())
                .subscribe(body -> {
                            final Bitmap bitmap = BitmapFactory.decodeStream(body.byteStream());
                            body.close();
                            try {
                                saveContactBitmap(contactUpn, bitmap);
                                notifyContactsUpdated();
                            } catch (IOException e) {
                                Logger.logError(e);
                            }
                        },
                        e -> Logger.logError(e));
    }

    public static void startGet(Context context, String upn, String jid, String password) {
        startAction(context, upn, jid, null, password, "get");
    }

    public static void startUpdate(Context context, String upn, String jid, String photoPath, String password) {
        startAction(context, upn, jid, photoPath, password, "update");
    }

    /**
     * Shared by all start methods: the action string selects the branch in onHandleIntent, and
     * every extra is set even when null, such as jid for get_contacts.
     */
    @NonNull
    private static void startAction(Context context, String upn, String jid, String photoPath, String password, String action) {
        final Intent intent = new Intent(context, UsersPhotoService.class);
        intent.setAction(action);
        intent.putExtra("upn", upn);
        intent.putExtra("jid", jid);
        intent.putExtra("photoPath", photoPath);
        intent.putExtra("password", password);
        context.startService(intent);
    }

    public static void startDelete(Context context, String upn, String jid, String password) {
        startAction(context, upn, jid, null, password, "delete");
    }

    /**
     * Writes the bitmap as JPEG quality 60, re-compresses it in place, then records the upn-to-URI
     * row. When AppFiles has no avatar file for jid, a new image file is used instead. The stream
     * closes in finally even if compress throws, and a null bitmap throws before any row is
     * inserted.
     */
    final void saveAvatar(String upn, String jid, Bitmap bitmap) throws IOException {
        File imageFile = AppFiles.getAvatarFile(this, jid);
        if (imageFile == null) {
            imageFile = AppFiles.createImageFile();
        }
        if (imageFile.exists()) {
            imageFile.delete();
        }
        final BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(imageFile));
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 60, os);
            os.flush();
        } finally {
            os.close();
        }
        PhotoProcessor.compressToFile(imageFile.getAbsolutePath(), imageFile);
        final String contentUri = AppFiles.getAvatarContentUri(jid);
        final ContentValues values = ChatSqlBuilder.buildUpnUriValues(upn, contentUri);
        getContentResolver().insert(ContactsEditProvider.USER_AVATAR_URI, values);
    }

    /**
     * Reverses saveAvatar: deletes the row matching upn and the jid's URI, then the file if one
     * exists.
     */
    final void removeAvatar(String upn, String jid) {
        final String contentUri = AppFiles.getAvatarContentUri(jid);
        String where = ChatSqlBuilder.buildUpnUriWhere(upn, contentUri);
        getContentResolver().delete(ContactsEditProvider.USER_AVATAR_URI, where, null);
        final File imageFile = AppFiles.getAvatarFile(this, jid);
        if (imageFile != null && imageFile.exists()) {
            imageFile.delete();
        }
    }

    public static void startGetContacts(Context context, String upn, String password) {
        startAction(context, upn, null, null, password, "get_contacts");
    }

    /**
     * Same JPEG write and re-compress as saveAvatar but inserts no provider row, so callers send
     * notifyContactsUpdated themselves.
     */
    final void saveContactBitmap(String contactUpn, Bitmap bitmap) throws IOException {
        Logger.log("saveContactImageBitmap " + contactUpn);
        final File imageFile = AppFiles.getContactPhotoFile(this, contactUpn);
        if (imageFile.exists()) {
            imageFile.delete();
        }
        File file = AppFiles.getContactPhotoFile(this, contactUpn);
        final BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(file));
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 60, os);
            os.flush();
        } finally {
            os.close();
        }
        PhotoProcessor.compressToFile(file.getAbsolutePath(), file);
    }

    final void deleteContactBitmap(String upn) {
        Logger.log("deleteContactImageBitmap " + upn);
        final File imageFile = AppFiles.getContactPhotoFile(this, upn);
        if (imageFile.exists()) {
            imageFile.delete();
        }
    }

    static ChatService getModel() {
        return SecureChat.getModel();
    }

    /**
     * True only for a Retrofit HttpException with status 404; network and other failures return
     * false, so those photos are kept.
     */
    final boolean isNotFound(Throwable error) {
        return error instanceof HttpException && ((HttpException) error).code() == 404;
    }

    final void notifyContactsUpdated() {
        Logger.log("notifyUpdateContacts");
        getContentResolver().notifyChange(SecureChatProvider.rosterUri, null);
    }

    /**
     * Runs on the IntentService worker thread, one intent at a time; unlisted actions are ignored.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        switch (intent.getAction()) {
            case "update":
                uploadPhoto(intent);
                break;
            case "get":
                fetchAvatar(intent);
                break;
            case "delete":
                deletePhoto(intent);
                break;
            case "get_contacts":
                fetchContactAvatars(intent);
                break;
            case "get_contact":
                fetchContactAvatar(intent);
                break;
        }
    }
}
