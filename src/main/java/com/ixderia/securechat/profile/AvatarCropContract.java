/*
 * Declares the model, presenter and view for cropping an avatar. The presenter passes an Intent
 * and extra key to the model, which loads the image as a Bitmap and later saves the cropped Bitmap
 * to a file Uri. The view shows the bitmap or reports cancel and error.
 */
package com.ixderia.securechat.profile;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import biz.common.util.mvp.BasePresenter;
import biz.common.util.mvp.BaseView;

import rx.Observable;

public interface AvatarCropContract
{
    interface CropView extends BaseView
    {
        void setBitmap(Bitmap bitmap);
        void onCancel();
        void onError();
        void setImageUri(Uri uri);
    }

    interface CropPresenter extends BasePresenter<CropView>
    {
        void setImageFromIntent(Intent data, String extraKey);
        void cancelCrop();
        void saveBitmap(Bitmap bitmap);
    }

    interface CropModel
    {
        boolean hasNoImage();
        void readImageFromIntent(Intent data, String extraKey);
        Observable<Bitmap> loadBitmap();
        Observable<Uri> saveBitmapAsync(Bitmap bitmap);
    }
}
