/*
 * Holds the edit-profile state for one account, a pending display name and a local photo path, and
 * turns it into background work and broadcasts. The photo path is set by createPhotoUri,
 * handleIntent or savePhotoPath, then read by uploadPhoto and endSave, which passes it to
 * UsersPhotoService. saveProfileAsync acts only when the name differs from the one captured at
 * construction.
 */
package com.ixderia.securechat.profile;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import biz.calnovan.NetworkUtils;

import com.ixderia.securechat.R;
import com.ixderia.securechat.SecureChat;
import com.ixderia.securechat.camera.PhotoProcessor;
import com.ixderia.securechat.session.UserAccount;
import com.ixderia.securechat.crypto.AppFiles;
import com.ixderia.securechat.profile2.EditProfileContract;
import com.ixderia.securechat.receiver.BroadcastSender;
import com.ixderia.securechat.receiver.DisplayNameIntents;
import com.ixderia.securechat.securepack.UserAvatarLoader;
import com.ixderia.securechat.service.UsersPhotoService;

import biz.calnovan.Logger;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

import java8.util.Optional;

import rx.Completable;
import rx.Observable;

public class ProfilePresenter implements EditProfileContract.Model
{
    private final UserAccount account;
    private final String originalName;
	private final UserAvatarLoader avatarLoader;

    String displayName;
    private Uri pendingUri;
    String photoPath;
    /**
     * Weak so this object does not keep the Context alive; loadOwnAvatar is the one method that
     * checks for a cleared reference before use.
     */
    WeakReference<Context> context;

    public ProfilePresenter(final Context context, final UserAccount account, final UserAvatarLoader avatarLoader) {
        this.context = new WeakReference<Context>(context);
        this.account = account;
		this.avatarLoader = avatarLoader;
        // Snapshot used by isNameSaved to detect an edit; later calls to saveFullName leave it
        // unchanged.
        originalName = account.getDisplayName();
        displayName = originalName;
    }

    /**
     * Returns null when the Context has been cleared; otherwise sets the account's upn on the
     * loader before asking it for the own avatar.
     */
    final Uri loadOwnAvatar()
    {
        if (context.get() != null)
        {
            avatarLoader.setUpn(account.getUpn());
            return avatarLoader.loadOwn(context.get());
        }
        return null;
    }

    @Override
	public void savePhotoPath(String photoPath)
	{
		this.photoPath = photoPath;
	}
	
	@Override
	public void saveFullName(String fullName)
	{
		 this.displayName = fullName;
	}

    @Override
    public Observable<String> uploadPhoto(File cameraFile)
    {
        // Compresses the image at photoPath into cameraFile, so photoPath must already be set by
        // createPhotoUri, handleIntent or savePhotoPath.
        return PhotoProcessor.compressImageAsync(photoPath, cameraFile, true, true, false);
    }

    @Override
    public boolean isNetworkAvailable()
    {
        return NetworkUtils.isNetworkAvailable(context.get());
    }

    @Override
    public UserAccount getCurrentUser()
    {
        return account;
    }

    @Override
    public void setPhotoUri(Uri photoUri)
    {
        this.pendingUri = photoUri;
    }

    @Override
    public void persistProfile()
    {
        UsersPhotoService.startDelete(context.get(), account.getUpn(), account.getJid(), account.getSecret());
    }

    /**
     * Creates a fresh image file and records its absolute path as photoPath for the later upload;
     * on IOException the error is logged, null is returned and photoPath keeps its previous value.
     */
    @Override
    public Uri createPhotoUri()
    {
        Uri photoFile = null;
        try
        {
            File temp = AppFiles.createImageFile();
            photoFile = Uri.fromFile(temp);
            photoPath = temp.getAbsolutePath();
        }
        catch (IOException e)
        {
            Logger.error(e);
        }
        return photoFile;
    }

    @Override
    public Observable<Uri> observePhotoUri()
    {
        // Defers loadOwnAvatar until subscription; no scheduler is applied, so it runs on the
        // subscribing thread.
        return Observable.fromCallable(this::loadOwnAvatar);
    }

    @Override
    public Uri getPhotoUri()
    {
        return this.pendingUri;
    }

    @Override
    public void beginSave()
    {
        BroadcastSender.sendUpdatePhotoProgress(context.get());
    }

    @Override
    public void endSave()
    {
        UsersPhotoService.startUpdate(context.get(), account.getUpn(), account.getJid(), photoPath, account.getSecret());
    }

    @Override
    public File getCameraFile()
    {
        return AppFiles.getAvatarFile(context.get(), account.getJid());
    }

    @Override
    public String getPhotoPath()
    {
        return photoPath;
    }

    @Override
    public boolean isNameSaved()
    {
        // True when the name differs from originalName, e.g. constructed with Ann and then
        // saveFullName("Anna") gives true.
        return !originalName.equals(displayName);
    }

    @Override
    public Completable saveProfileAsync()
    {
        // Three outcomes: an unchanged name completes at once; a changed name while the model is
        // subscribed runs destroyRoom with the new name, then clearHistory, passing any exception
        // to onError; otherwise it fails with the localized no-internet message.
        return isNameSaved()
            ? SecureChat.getModel().isSubscribed()
                ? Completable.create(subscriber ->
                {
                    try
                    {
                        SecureChat.getModel().destroyRoom(displayName);
                        SecureChat.getModel().clearHistory();
                        subscriber.onCompleted();
                    }
                    catch (Exception e)
                    {
                         subscriber.onError(e);
                    }
                })
                : Completable.error(new Exception(context.get().getString(R.string.notification_reconnect_no_internet)))
            : Completable.complete();
    }

    public Intent buildNameChangedIntent()
    {
        return DisplayNameIntents.createDisplayNameIntent(getCurrentUser().getUpn(), getDisplayName());
    }

    public String getDisplayName()
    {
        return this.displayName;
    }

    @Override
    public void clearPhoto() {
        // Sends the name-changed intent only to receivers that hold the named permission.
        context.get().sendBroadcast(buildNameChangedIntent(), "com.ixderia.securechat.permission.NOTIFY_ACCOUNT_NAME_CHANGED");
    }

    @Override
    public void handleIntent(Intent data)
    {
        // A null Intent or one without a data Uri leaves photoPath as it was; otherwise the Uri is
        // resolved to a file path.
        Optional.ofNullable(data)
                .map(Intent::getData)
                .ifPresent(uri ->
                {
                    photoPath = AppFiles.getPathFromUri(context.get(), uri);
                });
    }

}
