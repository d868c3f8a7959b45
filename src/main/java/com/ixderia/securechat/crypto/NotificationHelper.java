/*
 * Posts, replaces and cancels the app's status-bar notifications, and plays the sound, vibration
 * and LED alerts for incoming items. Each notification kind uses a fixed tag and id pair, and the
 * matching cancel method must use the same pair to remove it. notifyIncoming first checks
 * isNotificationSuppressed, then gates the sound, vibration and LED separately on the current
 * room's settings from the model. Those checks read the room without a null check. Ringtone URIs
 * are read from AppSettings once in the constructor and cached, and the setters update both the
 * setting and the cache.
 */
package com.ixderia.securechat.crypto;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.support.annotation.StringRes;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.ixderia.securechat.R;
import com.ixderia.securechat.SecureChat;
import com.ixderia.securechat.activity.BaseMaterialActivity;
import com.ixderia.securechat.activity.LoginScreenActivity;
import com.ixderia.securechat.activity.NavigationActivity;
import com.ixderia.securechat.connection.ChatService;
import com.ixderia.securechat.session.UserAccount;
import com.ixderia.securechat.contact.Contact;
import com.ixderia.securechat.storage.AppSettings;
import com.ixderia.securechat.securepack.SecurePackUtils;

import java.util.Date;

import java8.util.Optional;
import biz.calnovan.Logger;

public class NotificationHelper {

	/**
	 * Notification ids; the notification manager matches each one together with a tag built from
	 * tagSecuChat, so notify and cancel must pass the same tag and id.
	 */
	private static final int notification_led = -1247725314;
	private static final int notification_reconnect = -1247725317;
	private static final int notification_new_contact = -1247725315;
	private static final int notification_password = -1247725316;
	private static final int notification_unread = -1247725318;

	private static final String tagSecuChat = "chat";


	/**
	 * This is assigned during field initialization, before the constructor body, so the app
	 * context must already be available when a helper is created.
	 */
	private final NotificationManager notificationManager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);

	/**
	 * Holds the last ringtone started by playRingtone.
	 */
	private Ringtone ringtone;
	private Vibrator vibrator;
	/**
	 * Cached URIs that the constructor fills from settings, or from defaults when no setting is
	 * stored.
	 */
	private Uri contactRingtoneUri;
	private Uri messageRingtoneUri;

	public NotificationHelper() {
		vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);

		contactRingtoneUri = Optional.ofNullable(AppSettings.getRingtone()).map(Uri::parse).orElse(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

		// With no stored choice, PTT messages use the bundled beep, or the system default if the
		// beep is not installed yet.
		messageRingtoneUri = Optional.ofNullable(AppSettings.getRingtonePtt()).map(Uri::parse).orElse(BeepSoundManager.getBeepUri());
	}
	/**
	 * A count of 0 cancels the notification instead of posting one. Any other count posts the same
	 * text under a fixed tag and id, replacing the previous one. is_muc_count chooses which
	 * request extra the activity receives.
	 */
	public void notifyNewContact(long contactRequestCount, boolean is_muc_count) {
		if (contactRequestCount == 0) {
			cancelNewContactNotification();
		} else {
			final String title = getContext().getString(R.string.app_name);
			final String text = getContext().getString(R.string.notification_new_contact);
			Intent intent = new Intent(getContext(), NavigationActivity.class);
			if (is_muc_count) {
				intent.putExtra("MucRequest", true);
			} else {
				intent.putExtra("ContactRequest", true);
			}
			// With request code 0 and FLAG_UPDATE_CURRENT, one PendingIntent is reused and its
			// extras are overwritten by the latest call.
			PendingIntent i = PendingIntent.getActivity(getContext(), 0, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			showNotification(title, text, R.drawable.sp_ic_securechat_status_bar_new_contact, tagSecuChat + " new contact", notification_new_contact, i);
		}
	}

	private void showNotification(String title, String text, int icon, final String tag, int id, PendingIntent i){
		NotificationCompat.Builder builder = new NotificationCompat.Builder(getContext());
		builder.setContentTitle(title)
				.setContentText(text)
				.setSmallIcon(icon)
				.setContentIntent(i);
		Notification notification = builder.build();
		// Plain assignment replaces any flags set by build(); auto-cancel dismisses the
		// notification when it is tapped.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notificationManager.notify(tag, id, notification);
	}

	/**
	 * The title is the app name plus a status suffix. For example, a subscribed room with status
	 * 203 shows the "dnd" string. With network or an initialized model, the reconnecting suffix
	 * appears only when the model is neither connected nor initialized, or is syncing. With
	 * neither, the suffix is the no-internet string. With no room, the title is the app name
	 * alone.
	 */
	public static Notification buildForegroundNotification(Context context) {
		ChatService model = SecureChat.getModel();
		UserAccount room = model.getCurrentRoom();

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		String text = context.getString(R.string.app_name);
		if (room != null) {
			builder.setContentText(room.getDisplayName());
			if (model.isSubscribed()) {
				text = text + " : " + context.getResources().getString(
						getStatusStringRes(room.getOnlineStatus()));
			} else if (model.hasNetwork() || model.isInitialized()) {
				// && binds tighter than ||, so this reads (!connected && !initialized) || syncing.
				if (!model.isConnected() && !model.isInitialized() || model.isSyncing()) {
					text = text + " : " + context.getString(R.string.reconnecting);
				}
			} else {
				text = text + " : " + context.getString(R.string.no_internet_connection);
			}
		}
		builder.setContentTitle(text)
				.setSmallIcon(R.drawable.sp_ic_securechat_small);
		builder.setContentIntent(createDefaultPendingIntent(context));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			builder.setPriority(Notification.PRIORITY_MIN);
		}
		Notification notification = builder.build();
		// |= keeps the flags from build() and adds no-clear and foreground-service, unlike the
		// plain assignment in showNotification.
		notification.flags |= Notification.FLAG_NO_CLEAR | Notification.FLAG_FOREGROUND_SERVICE;
		return notification;
	}

	private static PendingIntent createDefaultPendingIntent(Context context) {
		return createChatPendingIntent(context, null);
	}

	/**
	 * A null or empty jid opens the login screen; otherwise the intent opens the chat with that
	 * jid.
	 */
	private static PendingIntent createChatPendingIntent(Context context, final String jid) {
		//open chat with a specified contact
		final Intent intent = TextUtils.isEmpty(jid) ? new Intent(context, LoginScreenActivity.class) :
				SecurePackUtils.getIxderiaIntent(context, R.string.IXDERIA_ACTION_CHAT_TO,jid,"");

		return PendingIntent.getActivity(
				context,
				0,
				intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * FLAG_ONE_SHOT lets this PendingIntent be sent only once.
	 */
	private static PendingIntent createLoginPendingIntent(Context context) {
		return PendingIntent.getActivity(
				context,
				0,
				LoginScreenActivity.createLockIntent(context),
				PendingIntent.FLAG_ONE_SHOT
		);
	}

	/**
	 * Tapping sends a broadcast with the reconnect action string instead of starting an activity.
	 */
	private static PendingIntent createReconnectPendingIntent(Context context) {
		final Intent intent = new Intent("com.ixderia.securechat.Action.START_RECONNECT");
		return PendingIntent.getBroadcast(
				context,
				0,
				intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * The room setting is an index into the led_colors resource array; an index outside the array
	 * throws.
	 */
	private int getLedColor(boolean is_ptt) {
		final ChatService model = getModel();
		final UserAccount room = model.getCurrentRoom();
		int i = is_ptt ? room.getLedLightPtt() : room.getLedLightChat();
		return getContext().getResources().getIntArray(R.array.led_colors)[i];
	}

	/**
	 * Maps status codes: 201 is online, 203 is dnd, 202 and 204 are away, and anything else is
	 * offline. Code 203 also disables the ringtone, vibration and LED below.
	 */
	@StringRes
	private static int getStatusStringRes(int status) {
		final int resId;
		switch (status) {
			case 201:
				resId = R.string.online;
				break;
			case 203:
				resId = R.string.dnd;
				break;
			case 202:
			case 204:
				resId = R.string.away;
				break;
			default:
				resId = R.string.offline;
				break;
		}
		return resId;
	}

	/**
	 * Returns false at once when the model's status text is null; otherwise that text is used as
	 * the contact id. The room is muted while its mute time is 1 or later than now. An expired,
	 * nonzero room mute is reset to 0, and markAllRead is called before the contact is checked.
	 * For example, with now at 1000, a room mute of 500 is cleared, and a found contact with mute
	 * 0 gives false.
	 */
	private static boolean isNotificationSuppressed() {
		boolean isMuted;
		//Scheduled Mute for room
		Date now = new Date();
		ChatService model = SecureChat.getModel();
		UserAccount room = model.getCurrentRoom();
		long nts = now.getTime();
		if (model.getStatusText() != null) {
			//Scheduled Mute for contact
			Contact contactfrom = model.getContactById(model.getStatusText());
			isMuted = false;
			// a mute time of 1 never expires
			if (room.getMuteTime() == 1L || room.getMuteTime() > nts) {
				isMuted = true;
			} else {
				if (room.getMuteTime() != 0L) {
					room.setMuteTime(0l);
					room.setMuteType(0l);
					model.markAllRead();
				}
				// A contact that cannot be found counts as muted.
				if (contactfrom == null ||
						contactfrom.getMuteNotificationTime() == 1L || contactfrom.getMuteNotificationTime() > nts) {
					isMuted = true;
				} else if (contactfrom.getMuteNotificationTime() != 0L) {
					//Contact mute has expired so clear the variables
					contactfrom.setMuteNotificationTime(0l);
					contactfrom.setMuteNotificationType(0l);
					model.setContactTyping(contactfrom, false);
				}
			}
		} else {
			return false;
		}
		return isMuted;
	}

	/**
	 * is_ptt selects the message ringtone instead of the contact ringtone and the PTT settings
	 * instead of the chat ones. Sound, vibration and LED each apply their own gate.
	 */
	public void notifyIncoming(boolean is_ptt) {
		if (!isNotificationSuppressed()) {
			Uri uri = is_ptt ? getMessageRingtone() : getContactRingtone();
			playRingtone(uri);
			vibrate(is_ptt);
			blinkLed(is_ptt);
		}
	} // notifyIncoming

	protected void vibrate(boolean is_ptt) {
		if (shouldVibrate(is_ptt)) {
			// Vibrates once for 500 ms.
			vibrator.vibrate(500);
		}
	}

	protected void blinkLed(boolean is_ptt) {
		if (shouldBlinkLed(is_ptt)) {
			int color = getLedColor(is_ptt);
			NotificationCompat.Builder builder = new NotificationCompat.Builder(getContext());
			// The LED is on for 400 ms and off for 900 ms, in the room's chosen color.
			builder.setLights(color, 400, 900);
			builder.setSmallIcon(R.drawable.sp_ic_securechat_small);
			Notification n = builder.build();
			// This notification exists only to drive the LED and is cleared by
			// cancelUnreadNotifications.
			n.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;
			notificationManager.notify(tagSecuChat + " led", notification_led, n);
		}
	}

	protected boolean shouldVibrate(boolean is_ptt) {
		UserAccount room = getModel().getCurrentRoom();
		// Vibration needs a non-dnd status, the PTT or chat toggle that matches the alert, and a
		// ringer that is not silent.
		return room.getOnlineStatus() != 203 &&
				(is_ptt && room.isVibratePtt() || !is_ptt && room.isVibrateChat()) &&
				!isRingerSilent();
	}

	protected boolean shouldBlinkLed(boolean is_ptt) {
		UserAccount room = getModel().getCurrentRoom();
		return room.getOnlineStatus() != 203 &&
				(is_ptt && room.isLedLightPttEnabled() || !is_ptt && room.isLedLightChatEnabled());
	}

	public void notifyUnreadMessages(int unreadCount, String lastJid) {
		// Suppression is checked first, so while suppressed even a count of 0 does not cancel the
		// existing notification.
		if (!isNotificationSuppressed()) {
			if (unreadCount == 0) {
				cancelUnreadNotifications();
			} else {
				String title = getContext().getString(R.string.app_name);
				String text = getContext().getString(R.string.notification_unread_messages, unreadCount);
				// Tapping opens the chat with lastJid, or the login screen when lastJid is null or
				// empty.
				showNotification(title, text, R.drawable.sp_ic_securechat_status_bar_new_message, tagSecuChat + " unread notification", notification_unread, createChatPendingIntent(getContext(), lastJid));
			}
		}
	}

	protected boolean shouldPlayRingtone() {
		// Whether the app is in the foreground decides which room flag applies: notify-in-chat or
		// notify-in-background.
		boolean useSecondFlag = BaseMaterialActivity.isForeground();
		ChatService model = getModel();
		UserAccount room = model.getCurrentRoom();
		return !model.isMuted() &&
				room.getOnlineStatus() != 203 &&
				( useSecondFlag && room.isNotifyInChat() || !useSecondFlag && room.isNotifyInBackground());
	}

	protected boolean isRingerSilent() {
		AudioManager audio = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
		// Only RINGER_MODE_SILENT counts here; vibrate mode returns false, so vibration still
		// happens in it.
		return audio.getRingerMode() == AudioManager.RINGER_MODE_SILENT;
	}

	public void notifyReconnect(boolean deactivated) {
		String title = getContext().getString(R.string.app_name);
		String text;
		if (deactivated) {
			text = getContext().getString(R.string.notification_reconnect_deactivated);
		} else {
			text = getContext().getString(R.string.notification_reconnect_no_internet);
		}
		showNotification(title, text, R.drawable.sp_ic_securechat_status_bar_error_pass, tagSecuChat + " reconnect notification", notification_reconnect, createReconnectPendingIntent(getContext()));
	}

	public void cancelUnreadNotifications() {
		notificationManager.cancel(tagSecuChat + " unread notification", notification_unread);
		// Also removes the LED-only notification posted by blinkLed.
		notificationManager.cancel(tagSecuChat + " led", notification_led);
	}

	public void cancelPasswordNotification() {
		notificationManager.cancel(tagSecuChat + " security password notification", notification_password);
	}

	public void cancelReconnectNotification() {
		notificationManager.cancel(tagSecuChat + " reconnect notification", notification_reconnect);
	}

	public void cancelNewContactNotification() {
		notificationManager.cancel(tagSecuChat + " new contact", notification_new_contact);
	}

	public void notifyFirstUnread() {
		// Uses a null jid, so tapping opens the login screen; the call is still subject to
		// suppression.
		notifyUnreadMessages(1, null);
	}

	public void notifySecurityPassword() {
		String text = getContext().getString(R.string.notification_security_password);
		showNotification(getContext().getString(R.string.app_name), text, R.drawable.sp_ic_securechat_status_bar_error_pass, tagSecuChat + " security password notification", notification_password, createLoginPendingIntent(getContext()));
	}

	protected void playRingtone(Uri ringtoneURI) {
		if (shouldPlayRingtone()) {
			try {
				// If getRingtone returns null, setStreamType throws and the catch only logs the
				// error.
				ringtone = RingtoneManager.getRingtone(getContext().getApplicationContext(), ringtoneURI);
				ringtone.setStreamType(AudioManager.STREAM_NOTIFICATION);
				ringtone.play();
			} catch (Exception e) {
				Logger.error(e);
			}
		}
	}

	public Uri getContactRingtone() {
		// The fallback also covers a null passed to setContactRingtone.
		return Optional.ofNullable(contactRingtoneUri).orElse(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
	}

	public Uri getMessageRingtone() {
		return Optional.ofNullable(messageRingtoneUri).orElse(BeepSoundManager.getBeepUri());
	}


	public void setContactRingtone(Uri uri) {
		// Persists the choice and updates the cache together, so later alerts use the new URI
		// without rebuilding the helper.
		AppSettings.setRingtone(uri);
		contactRingtoneUri= uri;
	}

	public void setMessageRingtone(Uri uri) {
		AppSettings.setRingtonePtt(uri);
		messageRingtoneUri= uri;
	}

	/**
	 * The context and model are read through overridable methods rather than held in fields.
	 */
	protected Context getContext() {
		return SecureChat.getAppContext();
	}

	protected ChatService getModel() {
		return SecureChat.getModel();
	}
}
