/*
 * Static helpers that erase data: a device-policy factory reset that includes external storage,
 * deletion of the internal and external cache directories, and deletion of every database the app
 * owns.
 */
package biz.calnovan;

import android.app.admin.DevicePolicyManager;
import android.content.Context;

import java.io.File;

public class DataCleaner {

    public static void wipeDeviceData(Context ctx){
        try{
            // wipeData needs the app to be an active device admin; a missing permission or any
            // other failure is silently ignored.
            getDevicePolicyManager(ctx).wipeData(DevicePolicyManager.WIPE_EXTERNAL_STORAGE);
        }catch(Exception ex){}
    }

    public static void deleteCacheDirs(Context ctx){
        try {
            File intCache = ctx.getCacheDir();
            if (intCache != null) {
                FileUtil.delete(intCache);
            }
            File extCache = ctx.getExternalCacheDir();
            if (extCache != null) {
                FileUtil.delete(extCache);
            }
        }catch (Exception ex){}
    }

    /**
     * Unlike the other helpers, an exception here propagates to the caller.
     */
    public static void deleteDatabases(Context ctx){
        String[] dbList = ctx.databaseList();
        for (int i = 0; i < dbList.length; i++) {
            ctx.deleteDatabase(dbList[i]);
        }
    }

    private static DevicePolicyManager getDevicePolicyManager(Context ctx){
        return (DevicePolicyManager)ctx.getSystemService(Context.DEVICE_POLICY_SERVICE);
    }
}
