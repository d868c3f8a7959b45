/*
 * Checks under Robolectric that RootDetector reports no root, and that LockUtil.isDeviceSecure
 * follows the keyguard's secure flag.
 */
package biz.calnovan;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceChecksTest {

    @Test
    public void rootAndDeviceLockChecks() {
        // No Superuser.apk and no /system/xbin/which here: not rooted.
        assertFalse(RootDetector.isRooted());

        Context context = RuntimeEnvironment.getApplication();
        assertFalse(LockUtil.isDeviceSecure(context));
        // The shadow KeyguardManager starts out not secure. Setting its flag must flip the result,
        // so isDeviceSecure reads the keyguard service of the context it is given.
        shadowOf((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE)).setIsKeyguardSecure(true);
        assertTrue(LockUtil.isDeviceSecure(context));
    }
}
