/*
 * Displays an image file full screen with the attachment's name as the title, and deletes the file
 * when the viewer closes, but only if it lies under the app's temp directory. start puts the path
 * and title into the intent. onCreate decodes that path, and onDestroy reads the same path extra
 * back to decide whether to delete.
 */
package com.ixderia.securechat.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import com.ixderia.securechat.R;
import com.ixderia.securechat.crypto.AppFiles;
import com.ixderia.securechat.message.Message2;

import java.io.File;

import biz.calnovan.FileUtil;

/**
 * Shows a decrypted photo attachment full screen. A decrypted copy in the app's temp directory is
 * deleted when the viewer closes.
 */
public class ImageActivity extends BaseMaterialActivity {

    private static final String EXTRA_PATH = "ImageActivity.EXTRA_PATH";
    private static final String EXTRA_TITLE = "ImageActivity.EXTRA_TITLE";

    public static void start(Context context, Message2 message, String path) {
        Intent intent = new Intent(context, ImageActivity.class)
                .putExtra(EXTRA_PATH, path)
                .putExtra(EXTRA_TITLE, message.getAttachment() == null ? null : message.getAttachment().getName());
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image);
        setupToolbar(true);
        setTitle(getIntent().getStringExtra(EXTRA_TITLE));

        // decodeFile returns null when the file is missing or can't be decoded as an image, and
        // that case shows the broken-image icon instead.
        Bitmap bitmap = BitmapFactory.decodeFile(getIntent().getStringExtra(EXTRA_PATH));
        ImageView imageView = (ImageView) findViewById(R.id.imageview_full);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            imageView.setImageResource(R.drawable.ic_broken_image);
        }
    }

    @Override
    protected void onDestroy() {
        // isFinishing tells a real close apart from a recreation such as rotation, where the
        // recreated activity still needs the file.
        if (isFinishing()) {
            File file = new File(getIntent().getStringExtra(EXTRA_PATH));
            // Only a path that starts with the temp directory's absolute path is deleted; any
            // other path the caller passed stays on disk.
            if (file.getAbsolutePath().startsWith(AppFiles.getTempDir(this).getAbsolutePath())) {
                FileUtil.delete(file);
            }
        }
        super.onDestroy();
    }
}
