package com.ixderia.securechat.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import biz.common.util.BitmapOrientation;

/**
 * Loader that decodes one image file off the main thread and hands the resulting Bitmap to its
 * LoaderManager.
 */
public class BitmapLoader extends AsyncTaskLoader {
    /**
     * Any exception while reading, such as from a null bundle, falls back to "". A bundle without
     * the key still gives null.
     */
    private static String getBundleString(Bundle bundle, String key) {
        String s = "";
        try {
            s = bundle.getString(key);
        } catch (Exception e) {
        }
        return s;
    }

    private Bitmap cachedBitmap;

    private String mPath;

    public BitmapLoader(Context context, Bundle args) {
        super(context);
        mPath = getBundleString(args, "BUNDLE_PATH");
    }
    
    /**
     * Creates a bundle to be passed to the BitmapLoader constructor
     */
    public static Bundle createBundle(String path) {
        Bundle b = new Bundle();
        b.putString("BUNDLE_PATH", path);
        return b;
    }

    /**
     * Sends the result of the load to the registered listener
     * 
     * @param b
     *            Bitmap
     */
    public void cacheAndDeliver(Bitmap b) {
        // cachedBitmap is cleared again straight after delivery, so it is always null afterwards
        // and every onStartLoading forces a fresh decode.
        cachedBitmap = b;
        if (isStarted()) {
            super.deliverResult(b);
        }
        cachedBitmap = null;
    }

    /**
     * Called when there is new data to deliver to the client. The superclass will deliver it to the registered listener (i.e. the
     * LoaderManager), which will forward the results to the client through a call to onLoadFinished.
     */
    @Override
    public void deliverResult(Object d) {
        // Only Bitmap results are expected here; any other type throws ClassCastException.
        cacheAndDeliver((Bitmap) d);
    }

    /**
     * Decodes the image at mPath as RGB_565 and passes it through BitmapOrientation.
     * 
     * @return bm - The Bitmap for the image, or null if it could not be loaded
     */
    public Bitmap decodeBitmap() {
        Bitmap bm = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // RGB_565 stores 2 bytes per pixel and no alpha, so a 1000x1000 image takes about 2 MB
            // instead of about 4 MB as ARGB_8888.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            Bitmap bitmap = BitmapFactory.decodeFile(mPath, options);
            bm = BitmapOrientation.correct(mPath, bitmap);
            // Recycle the raw decode only when processBitmap returned a different bitmap, so the
            // returned one stays usable.
            if(bm!=bitmap && bitmap!=null) bitmap.recycle();
        }catch(Exception e) {}
        
        // Null when the file could not be decoded or processing threw.
        return bm;
    }

    /**
     * Called on a worker thread to perform the actual load. Here is where the decodeBitmap method do the actual job.
     */
    @Override
    public Object loadInBackground() {
        return decodeBitmap();
    }

    /**
     * Handles a request to reset the Loader.
     */
    @Override
    protected void onReset() {
        super.onReset();

        // Ensure the loader is stopped
        onStopLoading();

        cachedBitmap = null;
    }

    /**
     * Handles a request to start the Loader.
     */
    @Override
    protected void onStartLoading() {
        if (cachedBitmap != null) {
            // Deliver any previously loaded data immediately
            cacheAndDeliver(cachedBitmap);
        }
        if (takeContentChanged() || cachedBitmap == null) {
            // Reload if the content has changed or nothing is cached
            forceLoad();
        }
    }

    /**
     * Handles a request to stop the Loader.
     */
    @Override
    protected void onStopLoading() {
        // Attempt to cancel the current load task if possible.
        cancelLoad();
    }
}
