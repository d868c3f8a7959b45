/*
 * Loads an image taken from an intent so it can be cropped, then saves the cropped bitmap.
 * setImageFromIntent must run first so the model holds an image. Loading and saving run as
 * subscriptions whose results reach the view through the Crop*Action callbacks.
 */
package com.ixderia.securechat.profile2;

import android.content.Intent;
import android.graphics.Bitmap;

import com.ixderia.securechat.profile.AvatarCropContract;
import com.ixderia.securechat.profile.impl.CropModelImpl;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CropPresenter extends biz.common.util.mvp.RxBasePresenter<AvatarCropContract.CropView> implements AvatarCropContract.CropPresenter {

    /**
     * Created inline and package-visible, so each presenter has its own CropModelImpl.
     */
    AvatarCropContract.CropModel cropModel = new CropModelImpl();

    @Override
    public void setImageFromIntent(Intent data, String removed) {
        cropModel.readImageFromIntent(data, removed);

        // If the intent gave no image, the view gets onError at once and no load is subscribed.
        // Unlike the save below, the load sets no schedulers.
        if (cropModel.hasNoImage()) {
            getView().onError();
        } else {
            addSubscription(cropModel.loadBitmap()
                    .subscribe(CropBitmapAction.create(this),
                            CropErrorAction.create(this)));
        }
    }

    @Override
    public void saveBitmap(Bitmap bitmap) {
        // The save runs on the io scheduler and returns on the main thread. The resulting Uri goes
        // to CropUriAction.
        addSubscription(cropModel.saveBitmapAsync(bitmap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(CropUriAction.create(this),
                        CropFailureAction.create(this)));
    }

    @Override
    public void cancelCrop() {
        getView().onCancel();
    }
}
