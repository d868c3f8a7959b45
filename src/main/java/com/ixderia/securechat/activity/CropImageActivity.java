/*
 * Lets the user crop an image and returns the result to the caller. The caller builds the intent
 * with createIntent, and the presenter receives that intent with the same extra key. The presenter
 * reports back through setBitmap, then setImageUri after a save or onCancel after a skip; each of
 * these sets the result and finishes. Errors show a toast and close the screen.
 */
package com.ixderia.securechat.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixderia.securechat.R;
import com.ixderia.securechat.SecureChat;
import com.ixderia.securechat.profile.AvatarCropContract;
import com.ixderia.securechat.profile2.CropPresenter;
import com.isseiaoki.simplecropview.CropImageView;

public class CropImageActivity extends BaseMaterialActivity implements AvatarCropContract.CropView {

    private static final String TAG = CropImageActivity.class.getSimpleName();

    @Bind(R.id.crop_view)
    CropImageView cropView;

    @Bind(R.id.include_progress)
    View progressView;

    /**
     * Created in onCreate after the views are bound, and disposed in onDestroy.
     */
    private AvatarCropContract.CropPresenter presenter;

    private void initPresenter() {
        presenter = new CropPresenter();
        presenter.attachView(this);
        // The key must match the one createIntent writes.
        presenter.setImageFromIntent(getIntent(), "BUNDLE_PATH");
    }

    public static Intent createIntent(Context context, String path) {
        return new Intent(context, CropImageActivity.class).putExtra("BUNDLE_PATH", path);
    }

    @OnClick(R.id.fab_skip)
    void cancelCrop() {
        presenter.cancelCrop();
    }

    @Override
    public void setImageUri(Uri uri) {
        // The cropped image's URI goes back to the caller as the result data with RESULT_OK.
        setResult(RESULT_OK, new Intent().setData(uri));
        finish();
    }

    @Override
    public void onCancel() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);
        ButterKnife.bind(this);

        // Views are bound before the presenter starts, so setBitmap finds cropView and
        // progressView already set.
        initPresenter();
    }

    @Override
    protected void onDestroy() {
        ButterKnife.unbind(this);
        presenter.dispose();
        super.onDestroy();
    }

    @Override
    public void onError() {
        // No result is set here, so the caller receives the default canceled result.
        SecureChat.getInstance().showToastRes(R.string.toast_cant_open_file);
        finish();
    }

    @Override
    public void setBitmap(Bitmap bitmap) {
        cropView.setImageBitmap(bitmap);
        // The progress indicator is hidden once an image is showing.
        progressView.setVisibility(View.GONE);
    }

    @OnClick(R.id.fab_crop)
    void startCrop() {
        // The crop is taken from the current frame in the view and handed to the presenter to
        // save; the outcome arrives through the view callbacks.
        Bitmap bitmap = cropView.getCroppedBitmap();
        presenter.saveBitmap(bitmap);
    }
}
