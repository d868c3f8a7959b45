/*
 * Reports a device as rooted when a Superuser package file sits in the system app folder or the
 * which command finds an su binary.
 */
package biz.calnovan;

import java.io.File;
import java.util.ArrayList;

public class RootDetector {
    public static boolean isRooted(){
        return hasSuperuserApk() || hasSuBinary();
    }

    private static boolean hasSuperuserApk(){
        boolean hasPackage = false;
        try{
            hasPackage=(new File("/system/app/Superuser.apk")).exists();
        }catch(Exception ex){}
        return hasPackage;
    }

    private static boolean hasSuBinary(){
        ArrayList<String> storesLoc = ShellUtil.exec2("/system/xbin/which", "su");
        // A null or empty shell result counts as no su binary.
        return !( storesLoc == null || storesLoc.size() <= 0 );
    }
}
