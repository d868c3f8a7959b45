/*
 * Helpers for still images: picking the supported picture size nearest a target area, downscaling
 * and re-encoding a photo as JPEG, and producing a Base64 string under a length limit.
 * compressImageAsync wraps the compression path in an Rx Observable that runs on the computation
 * scheduler and delivers the resulting file path on the Android main thread. The compression path
 * retries decoding for a few seconds until the source file decodes, scales to at most 883,200
 * pixels, fixes orientation and writes JPEG at quality 60. All methods are static and keep no
 * state.
 */
package com.ixderia.securechat.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.SystemClock;

import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.Callable;

import biz.common.util.BitmapOrientation;
import biz.calnovan.FileUtil;
import com.ixderia.securechat.crypto.AppFiles;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PhotoProcessor
{
    /**
     * Tries up to five decodes, sleeping one second after each failure (about five seconds at
     * most), and returns null if every attempt fails.
     */
    private static Bitmap loadBitmapWithRetry(String filePath, BitmapFactory.Options opts)
    {
        Bitmap bmp = null;
        for (int i = 0; i < 5; i++)
        {
            bmp = BitmapFactory.decodeFile(filePath, opts);
            if (bmp != null) break;

            SystemClock.sleep(1000);
        }
        return bmp;
    }

    public static Camera.Size pickPictureSize(Camera.Parameters params, int minWidth, int minHeight)
    {
        // Example: 690 × 1280 gives a target of 883,200 pixels.
        int targetSize = minWidth * minHeight;

        return pickClosestSize(params, targetSize);
    }

    public static Camera.Size pickClosestSize(Camera.Parameters params, long targetSize)
    {
        List<Camera.Size> availablePictureSizes = params.getSupportedPictureSizes();
        Camera.Size closestSize = null;
        // Very large starting delta, so the first listed size replaces it.
        long closestSizeDelta = 4611686018427387903L;
        for (Camera.Size availableSize : availablePictureSizes)
        {
            long availableArea = availableSize.width * availableSize.height;
            long sizeDelta = Math.abs(availableArea - targetSize);
            // Strict less-than keeps the earlier size in the list when two deltas are equal.
            if (sizeDelta < closestSizeDelta)
            {
                closestSizeDelta = sizeDelta;
                closestSize = availableSize;
            }
        }

        return closestSize;
    }

    public static Observable<String> compressImageAsync(final String filePath, final File saveToFile,
                                                        final boolean compress, final boolean deleteOldFile,
                                                        final boolean criticalMode)
    {
        // Nothing runs until subscription; the work then runs on the computation scheduler and the
        // result path is delivered on the main thread.
        return Observable.fromCallable(new Callable<String>()
        {
            @Override
            public String call() throws Exception
            {
                // With compress false nothing is touched and the input path is returned unchanged;
                // saveToFile, deleteOldFile and criticalMode are then ignored.
                String outputFilePath = filePath;
                File outputFile = saveToFile;

                if (compress)
                {
                    if (outputFile == null)
                    {
                        // When no target is given, a new image file from AppFiles is used.
                        outputFile = AppFiles.createImageFile();
                    }

                    // Removing old file
                    if (outputFile.exists())
                    {
                        outputFile.delete();
                    }

                    if (criticalMode)
                    {
                        // In critical mode it first waits until the source decodes, which adds up
                        // to about five seconds.
                        waitForFile(filePath);
                    }

                    compressToFile(filePath, outputFile);

                    if (deleteOldFile)
                    {
                        // The source is deleted only after the compressed copy has been written.
                        FileUtil.delete(new File(filePath));
                    }

                    outputFilePath = outputFile.getAbsolutePath();
                }
                return outputFilePath;
            }
        }).subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static Observable<String> compressPhotoAsync(String filePath)
    {
        // Always compresses to a new image file, deletes the source, and skips the wait.
        return compressImageAsync(filePath, null, true, true, false);
    }

    static void waitForFile(String filePath) throws InterruptedException
    {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // RGB_565 uses 2 bytes per pixel instead of 4, halving decode memory; the bitmap here only
        // serves as a readiness check.
        opts.inPreferredConfig = Bitmap.Config.RGB_565;

        Bitmap bitmap = BitmapFactory.decodeFile(filePath, opts);
        int count = 0;
        // One initial decode plus at most five retries one second apart; it returns quietly even
        // if the file never decodes.
        while ((bitmap == null) && (count < 5))
        {
            Thread.sleep(1000);
            bitmap = BitmapFactory.decodeFile(filePath, opts);
            count++;
        }
    }

    public static String encodeUnderLimit(String filePath) throws IOException
    {
        // Limit on Base64 length, 102,400 characters. Base64 emits 4 characters per 3 bytes, so
        // the file must be at most 76,800 bytes.
        int maxContentSize = 100 * 1024;

        // Encoding
        String encodedFile = readFileBase64(filePath);

        // Reducing size until requested size is met
        while (encodedFile.length() > maxContentSize)
        {
            // Each pass rewrites the file 100 pixels narrower and shorter, then re-encodes it to
            // check the length again; the larger image on disk is replaced.
            shrinkFileInPlace(filePath);
            encodedFile = readFileBase64(filePath);
        }
        return encodedFile;
    }

    public static void compressToFile(String fileIn, File outputFile) throws IOException
    {
        // Opening source file
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap sourceBitmap = loadBitmapWithRetry(fileIn, opts);
        int bitmapWidth = sourceBitmap.getWidth();
        int bitmapHeight = sourceBitmap.getHeight();

        // Example: a 4000×3000 source gives a factor of √(883,200/12,000,000) ≈ 0.2713, so the new
        // size is 1085×813.
        int[] newSize = computeScaledSize(bitmapWidth, bitmapHeight);

        // Scaling image
        Bitmap scaledBitmap = sourceBitmap;
        // The image is rescaled only when both dimensions change; the unscaled source is recycled
        // once the copy exists.
        if ((newSize[0] != bitmapWidth) && (newSize[1] != bitmapHeight))
        {
            scaledBitmap = Bitmap.createScaledBitmap(sourceBitmap, newSize[0], newSize[1], false);
            sourceBitmap.recycle();
        }

        // Correcting orientation
        Bitmap oldScaled = scaledBitmap;
        scaledBitmap = BitmapOrientation.correct(fileIn, scaledBitmap);

        // If orientation correction produced a new bitmap, the pre-rotation one is freed; if it
        // returned the same one, that one must not be recycled.
        if ((oldScaled != scaledBitmap) && (oldScaled != null))
        {
            oldScaled.recycle();
        }

        // Saving image to file 'outputFile'
        OutputStream stream = new FileOutputStream(outputFile);
        try
        {
            // JPEG quality 60; the stream is closed even if compression throws.
            scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 60, stream);
            stream.flush();
        }
        finally
        {
            stream.close();
        }
        scaledBitmap.recycle();
    }

    private static String readFileBase64(String filePath) throws IOException
    {
        File file = new File(filePath);

        FileInputStream in = new FileInputStream(file);
        // The buffer is sized from file.length() and filled with a single read.
        byte[] bytes = new byte[(int)file.length()];
        in.read(bytes);
        in.close();

        // NO_WRAP leaves out line breaks, so the string length counts only encoded characters.
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    private static void shrinkFileInPlace(String filePath) throws IOException
    {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap sourceBitmap = BitmapFactory.decodeFile(filePath, opts);

        int newWidth = sourceBitmap.getWidth() - 100;
        int newHeight = sourceBitmap.getHeight() - 100;
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(sourceBitmap, newWidth, newHeight, false);

        sourceBitmap.recycle();

        // Overwrites the same file in place.
        OutputStream stream = new FileOutputStream(filePath);
        try
        {
            scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 60, stream);
            stream.flush();
        }
        finally
        {
            stream.close();
        }
        scaledBitmap.recycle();
    }

    public static Observable<String> compressPhotoAsync(String filePath, boolean compress, boolean criticalMode)
    {
        // Like the one-argument overload, but the caller can skip compression or wait for the file
        // first; the source is still deleted when compressing.
        return compressImageAsync(filePath, null, compress, true, criticalMode);
    }

    public static int[] computeScaledSize(int bitmapWidth, int bitmapHeight)
    {
        int maxPixels = 960 * 920; // 883'200
        // The factor is capped at 1, so images already under 883,200 pixels keep their size; the
        // square root spreads the reduction evenly over width and height.
        double factor = Math.min(1, Math.sqrt(maxPixels / (double)(bitmapWidth * bitmapHeight)));
        // Casting truncates, so each side can end up a pixel under the exact scaled value.
        int newWidth = (int)(bitmapWidth * factor);
        int newHeight = (int)(bitmapHeight * factor);
        int[] newSize = new int[] {newWidth, newHeight};
        return newSize;
    }
}
