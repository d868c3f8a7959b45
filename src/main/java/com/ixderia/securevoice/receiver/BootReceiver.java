/*
 * Starts LinphoneService when this receiver gets a broadcast, unless the app's Linphone config
 * turns auto start off.
 */
package com.ixderia.securevoice.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ixderia.securevoice.service.LinphoneService;

import org.linphone.core.LinphoneCoreFactoryImpl;

public class BootReceiver extends BroadcastReceiver {
	private static final String TAG = BootReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		// Reads auto_start from the "app" section of .linphonerc in the app's files directory. A
		// missing key counts as true, so the service starts by default.
		boolean autoStart = LinphoneCoreFactoryImpl.instance().createLpConfig(context.getFilesDir().getAbsolutePath() + "/.linphonerc").getBool("app", "auto_start", true);
		Log.i("svoice", "reboot broadcast received; autostart: " + autoStart);

		if (autoStart) {
			Intent lLinphoneService = new Intent(Intent.ACTION_MAIN);
			// The explicit class makes the ACTION_MAIN intent go only to LinphoneService.
			lLinphoneService.setClass(context, LinphoneService.class);
			context.startService(lLinphoneService);
			Log.i("svoice", "auto start scheduled");
		}
	}
}
