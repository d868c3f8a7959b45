/*
 * Checks two kinds of broadcasts handled by the app's receivers. Completed boot starts the
 * services unless the user logged out. A headset button press toggles recording for the chat on
 * screen. Robolectric does not deliver broadcasts to manifest receivers, so
 * registerManifestReceivers() registers them at run time. startedServices() drains the service
 * starts that Robolectric recorded after each broadcast.
 */
package com.ixderia.securechat.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.KeyEvent;

import com.ixderia.securechat.SecureChat;
import com.ixderia.securechat.audio.RecordingController;
import com.ixderia.securechat.service.HeadsetService;
import com.ixderia.securechat.service.SecureChatService;
import com.ixderia.securechat.storage.AppSettings;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Broadcasts the system hands the manifest's receivers. */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The manifest's receivers for an action, as the system hands them its broadcasts (Robolectric does not). */
    static void registerManifestReceivers(Application app, String action) throws Exception {
        // Limiting the query to the app's package keeps other packages' receivers out of the list.
        Intent intent = new Intent(action).setPackage(app.getPackageName());
        for (ResolveInfo info : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            // Each receiver class is built with its no-argument constructor; calling this twice
            // for one action would register it twice and deliver every broadcast twice.
            app.registerReceiver((BroadcastReceiver) Class.forName(info.activityInfo.name).newInstance(), new IntentFilter(action));
        }
    }

    private List<String> startedServices() {
        // Delivery is queued on the main looper, so it is drained before the recorded starts are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> names = new ArrayList<>();
        // getNextStartedService removes what it returns, so each call sees only the starts since
        // the previous one.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) names.add(i.getComponent().getClassName());
        return names;
    }

    @Test
    public void bootStartsTheServicesUnlessLoggedOut() throws Exception {
        registerManifestReceivers(app, Intent.ACTION_BOOT_COMPLETED);
        AppSettings.setUserLogout(true);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // With the logout flag set, the boot broadcast must start no chat service.
        assertFalse(startedServices().contains(SecureChatService.class.getName()));

        AppSettings.setUserLogout(false);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        List<String> started = startedServices();
        assertTrue(started.toString(), started.contains(SecureChatService.class.getName()));
        assertTrue(started.contains(HeadsetService.class.getName()));
        // The service is built and started directly to inspect its foreground notification, whose
        // id is expected to be 1001.
        SecureChatService service = Robolectric.buildService(SecureChatService.class).create().startCommand(0, 1).get();
        assertEquals(1001, shadowOf(service).getLastForegroundNotificationId());
    }

    private void pressHeadsetButton() {
        // A down then an up event make one full press.
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
                    .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, KeyEvent.KEYCODE_HEADSETHOOK)));
        }
        // Two seconds of looper time lets any delayed handling of the press run before the state
        // is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void headsetButtonRecordsForTheChatOnScreen() throws Exception {
        // The system hands a headset press to the one media-button receiver of the app.
        app.registerReceiver(new MediaButtonReceiver(), new IntentFilter(Intent.ACTION_MEDIA_BUTTON));
        RecordingController recorder = SecureChat.getModel().getPttController();
        pressHeadsetButton();
        // No chat is active yet, so the press must not start a recording.
        assertTrue(recorder.isFinished()); // no chat on screen: nothing to record for
        SecureChat.getModel().activateChat("dave\\40localhost@localhost"); // as ChatFragment does when shown
        pressHeadsetButton();
        // With a chat active, one press starts recording and the next one stops it.
        assertFalse(recorder.isFinished());
        pressHeadsetButton();
        assertTrue(recorder.isFinished());
    }
}
