/*
 * Coordinates the edit-profile screen. It reads names from the View, stores them and the photo
 * data in the Model, and runs uploads, avatar loads and saves as Rx subscriptions held by the base
 * presenter. The action callbacks in this package call back into the presenter's model field and
 * getView(), so the model stays package-visible. A camera result flows from uploadPhoto through
 * SavePhotoPathAction into savePhotoPath.
 */
package com.ixderia.securechat.profile2;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.ixderia.securechat.R;
import com.ixderia.securechat.session.UserAccount;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Presenter for the edit-profile screen. Every getView() call assumes the view is still attached
 * and dispose has not run.
 */
public class EditProfilePresenter extends biz.common.util.mvp.RxBasePresenter<EditProfileContract.View> implements EditProfileContract.Presenter {

    /**
     * The action callbacks read this field directly, which is why it is package-visible.
     */
    final EditProfileContract.Model model;
    final WeakReference<EditProfileContract.View> view;

    public EditProfilePresenter(EditProfileContract.Model model, EditProfileContract.View view) {
        this.model = model;
        this.view = new WeakReference<>(view);
        // The view is attached here, so getView() works from construction onward.
        attachView(view);
    }

    /**
     * UpdateAvatarAction calls this on every avatar emission to copy the current user's display
     * name into the first-name field.
     */
    final void syncFirstName() {
        UserAccount currentUser = model.getCurrentUser();
        getView().setFirstName(currentUser.getDisplayName());
    }

    /*saves the first and last name entered in the view as the full name*/
    private void refreshFullName() {
        // For example, first "A" and last "B" give "A B". With an empty last name, "A " is trimmed
        // to "A", and two empty names give "".
        String fullName = getView().getFirstName()
                + " "
                + getView().getLastName();
        model.saveFullName(("" + fullName).trim());
    }

    public void savePhotoPath(String photoPath) {
        // Without a network, only the message is shown: the path is not stored and no save begins.
        if (!model.isNetworkAvailable()) {
            getView().showMessage(R.string.no_internet_connection);
        } else {
            getView().showSaving();
            model.savePhotoPath(photoPath);
            // beginSave and endSave are called back to back, right after the photo path is stored.
            model.beginSave();
            model.endSave();
        }
    }

    @Override
    public void dispose() {
        // After this, any getView() call returns null.
        super.dispose();
    }

    @Override
    public void openPhoto() {
        // The model creates the output URI, and the view receives it as the picked photo.
        Uri photoOutputUri=model.createPhotoUri();
        getView().showPickedPhoto(photoOutputUri);
    }

    @Override
    public void onGalleryResult(int result, Intent data) {
        // A result that is not OK, such as a cancel, leaves both model and view unchanged.
        if (result == Activity.RESULT_OK) {
            model.handleIntent(data);
            getView().showImagePath(model.getPhotoPath());
        }
    }

    @Override
    public void onCameraResult(int result, Intent data) {
        if (result == Activity.RESULT_OK) {
            // The camera file is fetched before handleIntent processes the result data.
            File cameraFile=model.getCameraFile();
            model.handleIntent(data);
            // The upload result goes through savePhotoPath, so the network check and saving
            // indicator apply. No schedulers are set here.
            addSubscription(model.uploadPhoto(cameraFile)
                    .subscribe(SavePhotoPathAction.create(this),
                            LogErrorAction.instance()));
        }
    }

    @Override
    public void saveProfile() {
        // This uses the same network gate as savePhotoPath. After it, the model only gets
        // beginSave and persistProfile.
        if (!model.isNetworkAvailable()) {
            getView().showMessage(R.string.no_internet_connection);
        } else {
            getView().showSaving();
            model.beginSave();
            model.persistProfile();
        }
    }

    @Override
    public void updatePhotoActions() {
        // A stored photo URI offers the option to remove it; a null URI offers the option to add
        // one.
        if (model.getPhotoUri() != null) {
            getView().showRemovePhotoOption();
        } else {
            getView().showAddPhotoOption();
        }
    }

    @Override
    public void loadAvatar() {
        // Unlike refreshAvatar, this shows no loading state, and UpdateAvatarAction also syncs the
        // first name on each emission.
        addSubscription(model.observePhotoUri()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(UpdateAvatarAction.create(this)));
    }

    @Override
    public void refreshAvatar() {
        // The loading state is shown before the subscription, and SetPhotoAction replaces it with
        // the photo.
        getView().showAvatarLoading();
        addSubscription(model.observePhotoUri()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(SetPhotoAction.create(this)));
    }

    @Override
    public void showPhotoOptions() {
        getView().showPhotoDialog();
    }

    @Override
    public void hidePhotoDialog() {
        getView().showAddPhotoOption();
    }

    @Override
    public void onResume() {
        // The names in the view are saved to the model before the saved flag is checked.
        refreshFullName();
        if (model.isNameSaved()) {
            getView().showSaveSuccess();
        } else {
            getView().hideSaving();
        }
    }

    @Override
    public void hideSaving() {
        getView().hideSaving();
    }

    @Override
    public void submitProfile() {
        refreshFullName();
        getView().showSaving();
        // delay holds the completion signal for two seconds on the computation scheduler before
        // observeOn moves it to the main thread. Success therefore appears at least two seconds
        // after the save finishes.
        addSubscription(model.saveProfileAsync()
                .subscribeOn(Schedulers.io())
                .delay(2, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(CompleteSaveAction.create(this),
                        ShowErrorAction.create(this)));
    }

    @Override
    public void onPhotoUpdated(Intent data) {
        // The intent must carry an action; intents with any other action are ignored entirely.
        if (data.getAction().equals("com.ixderia.securechat.Action.UPDATE_PHOTO")) {
            // Only a published photo clears the stored path and reloads the avatar. Loading is
            // dismissed for this action either way.
            if (data.getBooleanExtra("com.ixderia.securechat.Bundle.isPhotoPublished", false)) {
                model.savePhotoPath(null);
                refreshAvatar();
            }
            getView().dismissLoading();
        }
    }
}
