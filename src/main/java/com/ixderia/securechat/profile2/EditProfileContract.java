/*
 * Defines the three roles of the edit-profile screen. The View supplies the entered names and
 * shows photo, saving and message states. The Presenter reacts to user actions and activity
 * results. The Model holds the photo URI, names and current user, and performs uploads and saves.
 * EditProfilePresenter drives the View and Model through these interfaces, and the package's
 * action callbacks reach both through that presenter.
 */
package com.ixderia.securechat.profile2;

import android.content.Intent;
import android.net.Uri;

import com.ixderia.securechat.session.UserAccount;

import java.io.File;

import rx.Completable;
import rx.Observable;

public interface EditProfileContract {

    interface View extends biz.common.util.mvp.BaseView {

        String getFirstName();

        String getLastName();

        void setPhoto(Uri image);

        void setFirstName(String firstName);

        /**
         * EditProfilePresenter passes a string resource id here, such as
         * R.string.no_internet_connection or R.string.error.
         */
        void showMessage(int messageType);

        void showImagePath(String value);

        void showAvatarLoading();

        void showPhotoDialog();

        void showPickedPhoto(Uri image);

        void showAddPhotoOption();


        void showSaveSuccess();

        void showRemovePhotoOption();

        void showSaving();

        void hideSaving();

        void dismissLoading();
    }

    interface Presenter extends biz.common.util.mvp.BasePresenter<View> {

        void openPhoto();

        /**
         * EditProfilePresenter compares result with Activity.RESULT_OK; any other code is ignored.
         */
        void onGalleryResult(int result, Intent data);

        void onCameraResult(int result, Intent data);

        void saveProfile();

        void updatePhotoActions();

        void loadAvatar();

        void refreshAvatar();

        void showPhotoOptions();

        void hidePhotoDialog();

        void onResume();

        void hideSaving();

        void submitProfile();

        void onPhotoUpdated(Intent data);
    }

    interface Model {

        /**
         * Both loadAvatar and refreshAvatar subscribe to this stream on the io scheduler, and each
         * emitted URI is written back through setPhotoUri.
         */
        Observable<Uri> observePhotoUri();

        void setPhotoUri(Uri photoUri);

        Uri getPhotoUri();

        void savePhotoPath(String photoPath);

        void saveFullName(String fullName);

        UserAccount getCurrentUser();

        void handleIntent(Intent data);

        Uri createPhotoUri();

        String getPhotoPath();

        File getCameraFile();


        boolean isNameSaved();

        /**
         * EditProfilePresenter passes the emitted String to savePhotoPath. Errors are only
         * printed.
         */
        Observable<String> uploadPhoto(File file);

        /**
         * submitProfile subscribes to this; when it completes, CompleteSaveAction calls
         * clearPhoto.
         */
        Completable saveProfileAsync();

        void clearPhoto();

        /**
         * savePhotoPath calls beginSave and endSave back to back. saveProfile calls beginSave,
         * then persistProfile.
         */
        void beginSave();

        void endSave();

        void persistProfile();

        /**
         * savePhotoPath and saveProfile check this first; when it is false, the only effect is a
         * no_internet_connection message.
         */
        boolean isNetworkAvailable();
    }

}
