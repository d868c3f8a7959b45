/*
 * Copies one bundled asset into a target directory under the same name, and reports success as a
 * boolean instead of throwing.
 */
package biz.calnovan;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class AssetCopier {

    private static int BUFFER_SIZE = 1024;

    /**
     * Returns true only when the whole copy finished; any failure, such as a missing asset, an
     * unwritable directory or a read error, is swallowed and yields false.
     */
    public static boolean copyAsset(Context context, String fileName, String targetDir){

        boolean status = false;
        AssetManager manager = context.getAssets();

        InputStream in = null;
        OutputStream out = null;
        try {
            in = manager.open(fileName);

            // fileName is reused as the relative output name, so an asset path with subfolders
            // needs those folders to already exist under targetDir.
            String targetFilePath = targetDir + File.separator + fileName;
            out = new FileOutputStream(targetFilePath);

            byte data[] = new byte[BUFFER_SIZE];
            int count;

            while ((count = in.read(data)) != -1) {
                out.write(data, 0, count);
            }

            in.close();
            out.flush();
            out.close();

            status = true;
        }catch(Exception ex){
        }finally{
            // Runs on success too; closing the already closed streams again is harmless here
            // because any error is ignored.
            closeQuietly(in);
            closeQuietly(out);
        }

        return status;
    }

    private static void closeQuietly(Closeable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (Exception ignored) {
        }
    }
}
