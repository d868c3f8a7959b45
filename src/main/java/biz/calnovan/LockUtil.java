/*
 * Reports whether the device has a secure lock screen. On API 16 and above it asks the keyguard
 * service; below that it calls an internal platform class through reflection.
 */
package biz.calnovan;

import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.content.Context;
import android.os.Build;

import java.lang.reflect.Constructor;

public class LockUtil {

    public static boolean isDeviceSecure(Context context) {
        if (android.os.Build.VERSION.SDK_INT >= 16) {
            return isKeyguardSecure2(context);
        } else {
            return isSecureLegacy(context);
        }
    }

    public static boolean isSecureLegacy(Context context) {
        boolean isSecure = false;

        // Reflect it for older versions
        try {
            // Any failure in the reflective lookup or call, such as the class or method not being
            // present, is swallowed, and the result stays false.
            Class<?> lockPatternUtilsClass = Class
                    .forName("com.android.internal.widget.LockPatternUtils");

            Constructor<?> constructor = lockPatternUtilsClass
                    .getConstructor(Context.class);

            constructor.setAccessible(true);

            Object lpu = constructor.newInstance(context);

            isSecure = (Boolean) lockPatternUtilsClass.getMethod(
                    "isSecure").invoke(lpu);
        } catch (Exception e) {
        }

        return isSecure;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static boolean isKeyguardSecure2(Context context) {
        KeyguardManager keyguardManager = (KeyguardManager) context
                .getSystemService(Context.KEYGUARD_SERVICE);

        return keyguardManager.isKeyguardSecure();
    }

    /**
     * 4.5 × 1,048,576 = 4,718,592 bytes.
     */
    public static int getLimitBytes() {
        return 4718592; // 4.5 MB
    }
}
