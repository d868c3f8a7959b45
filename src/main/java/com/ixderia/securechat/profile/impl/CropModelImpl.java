/*
 * Moves one image path through three steps: readImageFromIntent takes it from an Intent extra,
 * loadBitmap compresses that file and decodes the result, and saveBitmapAsync writes the cropped
 * bitmap to the current path. Each step reads or replaces the shared imagePath, so they must run
 * in that order.
 */
package com.ixderia.securechat.profile.impl;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import com.ixderia.securechat.camera.PhotoProcessor;
import com.ixderia.securechat.profile.AvatarCropContract;

import java.io.File;
import java.io.IOException;
import java.io.FileOutputStream;

import java8.util.Optional;

import rx.Observable;

public class CropModelImpl implements AvatarCropContract.CropModel
{
    String imagePath;

    @Override
    public void readImageFromIntent(Intent data, String photoPathExtra)
    {
        // A null Intent or missing extra leaves imagePath null, which hasNoImage reports as no
        // image.
        imagePath = Optional.ofNullable(data)
                .map(intent -> intent.getStringExtra(photoPathExtra))
                .orElse(null);
    }

    @Override
    public Observable<Uri> saveBitmapAsync(Bitmap bitmap)
    {
        return Observable.create(subscriber ->
        {
            try
            {
                File outputImage = new File(imagePath);
                FileOutputStream stream = new FileOutputStream(outputImage);
                // JPEG quality 60; the bitmap is recycled after writing, so the caller must not
                // draw it afterwards.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 60, stream);
                stream.close();
                bitmap.recycle();
                if (!subscriber.isUnsubscribed())
                {
                    subscriber.onNext(Uri.fromFile(outputImage));
                    subscriber.onCompleted();
                }
            }
            catch (IOException e)
            {
                if (!subscriber.isUnsubscribed())
                    subscriber.onError(e);
            }
        });
    }

    @Override
    public Observable<Bitmap> loadBitmap()
    {
        return PhotoProcessor.compressImageAsync(imagePath, null, true, false, false)
                .map(path -> {
                    // imagePath becomes the path compressImageAsync emits, so a later
                    // saveBitmapAsync writes to that file.
                    imagePath = path;
                    return BitmapFactory.decodeFile(imagePath);
                });
    }

    @Override
    public boolean hasNoImage()
    {
        return TextUtils.isEmpty(imagePath);
    }
}
