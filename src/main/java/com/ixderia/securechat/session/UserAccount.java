/*
 * Holds one chat account's identity, connection settings and preferences, with its permission and
 * preference bits inherited from UserFlags. fromCursor builds an instance from the first row of an
 * account query. Setters clamp the idle index and LED levels when they are written, while the fyeo
 * getters clamp when they are read. The wipe contact set is fetched from the content provider on
 * the first getContactJids call, and that query is filtered by the rowId current at that moment.
 */
package com.ixderia.securechat.session;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.ixderia.securechat.SecureChat;
import com.ixderia.securechat.constants.AppConstants;
import com.ixderia.securechat.crypto.JidUtils;
import com.ixderia.securechat.database.SecureChatProvider;
import com.ixderia.securechat.message.SaveHistoryMode;

import biz.calnovan.common.lang.NameBuilder;

import java.util.HashSet;
import java.util.Set;

public class UserAccount extends UserFlags {

	/**
	 * Stays -1 until setRowId is called. loadContactJids puts this value straight into its filter,
	 * so an unsaved account queries user_id=-1.
	 */
	private long rowId = -1;
	private String login;
	private String secret;
	private String statusText = "";
	private String note = "";
	private String nickname;
	private String adName;
	private String wipePassword;
	private String password;
	private String domain = "xmpp.example";
	private String resource = "Smack";
	private int port = 5223;
	private int onlineStatus = 201;
	private int idleIndex = AppConstants.DEFAULT_IDLE_INDEX;
	/**
	 * Kept raw. Because getFyeoTimeIndex clamps on read, this default maps to the last index of
	 * AppConstants.FYEO_TIMES.
	 */
	private int fyeoTime = Integer.MAX_VALUE;
	private int fyeoTtl = 4;
	private int ledLightChat = 0;
	private int ledLightPtt = 0;
	/**
	 * A value of -1 is never later than System.currentTimeMillis(), so by default isMuted depends
	 * on muteType alone.
	 */
	private long muteTime = -1;
	private long muteType;
	/**
	 * Null means the set has not been loaded yet. getContactJids fills it from the provider, and
	 * setContactJids replaces it without a query.
	 */
	private Set<String> contactJids;
	private String email;
	private SaveHistoryMode globalHistoryMode = SaveHistoryMode.NONE;
	private SaveHistoryMode defaultHistoryMode = SaveHistoryMode.SAVE_HISTORY;
	private PinHash pin;
	private String profileValue;
	private Boolean securePack;

	public UserAccount(String login, String secret) {
		this.login = login;
		this.secret = secret;
	}

	/**
	 * Returns null when the resolver gives no cursor, and an empty set when no row matches this
	 * rowId. Otherwise it returns the distinct contact_jid values, because repeated values
	 * collapse in the HashSet.
	 */
	private Set<String> loadContactJids(){
		Set<String> ret = null;
		Context context = SecureChat.getAppContext();
		Uri uri = SecureChatProvider.wipeContactsUri;
		String where = "user_id=" + getRowId();
		Cursor c = context.getContentResolver().query(uri, null, where, null, null);
		if (c != null){
			ret = new HashSet<>();
			int jidColumn = c.getColumnIndex("contact_jid");
			if (c.moveToFirst()){
				do {
					String jid = c.getString(jidColumn);
					ret.add(jid);
				} while (c.moveToNext());
			}
			c.close();
		}
		return ret;
	}

	/**
	 * Reads only the cursor's first row, and returns null for a null or empty cursor. The secret
	 * is set to an empty string. Password, email, status text, note, online status, profile value
	 * and secure pack are not read here, so they keep their field defaults.
	 */
	public static UserAccount fromCursor(Cursor c){
		UserAccount ret = null;
		if (c != null && c.moveToFirst()){
			int idColumn = c.getColumnIndex("_id");
			int loginColumn = c.getColumnIndex("login");
			int resourceColumn = c.getColumnIndex("resource");
			int nicknameColumn = c.getColumnIndex("nickname");
			int adNameColumn = c.getColumnIndex("ad_name");

			int flagsColumn = c.getColumnIndex("uflags");
			int idleTimeColumn = c.getColumnIndex("idletime");
			int wipePasswordColumn = c.getColumnIndex("wipe_password");
			int fyeoTimeColumn = c.getColumnIndex("fyeo_time");
			int fyeoTtlColumn = c.getColumnIndex("fyeo_ttl");
			int domainColumn = c.getColumnIndex("domain");
			int portColumn = c.getColumnIndex("port");
			int globalHistoryModeColumn = c.getColumnIndex("global_history_mode");
			int defaultHistoryModeColumn = c.getColumnIndex("default_history_mode");
			int ledLightChatColumn = c.getColumnIndex("led_light_chat");
			int ledLightPttColumn = c.getColumnIndex("led_light_ptt");
			int pinHashCodeColumn = c.getColumnIndex("pin_1_hash");
			int muteTimeColumn = c.getColumnIndex("notification_mute_time");
			int muteTypeColumn = c.getColumnIndex("notification_mute_type");

			ret = new UserAccount(c.getString(loginColumn), "");
			ret.setRowId(c.getInt(idColumn));
			ret.setResource(c.getString(resourceColumn));
			ret.setNickname(c.getString(nicknameColumn));
			ret.setAdName(c.getString(adNameColumn));

			// This call runs UserFlags' setFlags override. On a phone without the secure pack, the
			// stored flags therefore come back with the forced mask added.
			ret.setFlags(c.getLong(flagsColumn));
			ret.setIdleIndex(c.getInt(idleTimeColumn));
			// Enum.valueOf needs the exact constant name. An unknown name throws
			// IllegalArgumentException, and a null column value throws NullPointerException.
			ret.setGlobalHistoryMode(SaveHistoryMode.valueOf(c.getString(globalHistoryModeColumn)));
			ret.setDefaultHistoryMode(SaveHistoryMode.valueOf(c.getString(defaultHistoryModeColumn)));

			ret.setWipePassword(c.getString(wipePasswordColumn));

			ret.setFyeoTime(c.getInt(fyeoTimeColumn));
			ret.setFyeoTtl(c.getInt(fyeoTtlColumn));

			ret.setDomain(c.getString(domainColumn));
			ret.setPort(c.getInt(portColumn));

			ret.setLedLightChat(c.getInt(ledLightChatColumn));
			ret.setLedLightPtt(c.getInt(ledLightPttColumn));

			// A stored hash of 0 gives a PinHash whose exists() is false, so hasPin() reports no
			// PIN.
			ret.setPin(PinHash.fromHash(c.getInt(pinHashCodeColumn)));

			ret.setMuteTime(c.getLong(muteTimeColumn));
			ret.setMuteType(c.getInt(muteTypeColumn));
		}

		return ret;
	}

	public void setRowId(long rowId) {
		this.rowId = rowId;
	}

	public void setMuteTime(long muteTime){
		this.muteTime = muteTime;
	}

	public void setMuteType(long muteType){
		this.muteType = muteType;
	}

	public void setPin(PinHash pin){
		this.pin = pin;
	}

	public void setFyeoTime(int time){
		this.fyeoTime = time;
	}

	public void setFyeoTtl(int idx){
		this.fyeoTtl = idx;
	}

	public void setIdleIndex(int value){
		// Clamps the value into 0..IDLE_VALUES.length-1 so that getIdleValue can index the array.
		// With five entries, 9 becomes 4 and -3 becomes 0.
		this.idleIndex = Math.min(AppConstants.IDLE_VALUES.length - 1, Math.max(0, value));
	}

	public void setLedLightChat(int value) {
		// Clamps the value to 0..100, so 150 becomes 100 and -5 becomes 0. setLedLightPtt does the
		// same.
		this.ledLightChat = Math.min(100, Math.max(0, value));
	}

	public void setLedLightPtt(int value) {
		this.ledLightPtt = Math.min(100, Math.max(0, value));
	}

	public void setContactJids(Set<String> contactJids) {
		this.contactJids = contactJids;
		// A non-empty set clears bit 32768L, the one isWipeFromAnyoneAllowed reads. A null or
		// empty set leaves that bit as it was. In every case the given set replaces the lazily
		// loaded one.
		if (this.contactJids != null && contactJids.size() != 0){
			setFlag15(false);
		}
	}

	public void setEmail(String email) { this.email = email; }

	public void setAdName(String adName) {
		this.adName = adName;
	}

	public void setResource(String resource) {this.resource = resource;}

	public void setLogin(String login) {this.login = login;}

	public void setSecret(String secret) {this.secret = secret;}

	public void setStatusText(String status) {this.statusText = status;}

	public void setNickname(String nickname) {this.nickname = nickname;}

	public void setWipePassword(String wipePassword) {this.wipePassword = wipePassword;}

	public void setPassword(String password) {this.password = password;}

	public void setNote(String note) {this.note = note;}

	public void setGlobalHistoryMode(SaveHistoryMode globalHistoryMode) { this.globalHistoryMode = globalHistoryMode; }

	public void setDefaultHistoryMode(SaveHistoryMode defaultHistoryMode) { this.defaultHistoryMode = defaultHistoryMode; }

	public String getDisplayName() {
		// Passes nickname, adName and login, with an empty-string fallback, through NameBuilder.
		// The result is cast to String and then unescaped as a JID.
		return JidUtils.unescapeJid((String) new NameBuilder().or(nickname).or(adName).or(login).orElse(""));
	}

	public String getDomain() {return domain;}

	public String getJid() { return login + "@" + getDomain(); }

	public int getPort() {return port;}

	public String getResource() {return resource;}

	public String getUpn() {return JidUtils.unescapeJid(login);}

	/**
	 * Picks a non-empty email that is not the placeholder text. Failing that, it uses the
	 * unescaped login if it contains @, and otherwise the fixed message. A login without @ and no
	 * email gives the message.
	 */
	public String getEmailOrUpn() {
		String ret = getUpn();
		if (!TextUtils.isEmpty(email) && !"Email is null or empty string".equals(email)){
			ret = email;
		}else if (!ret.contains("@")){
			ret = "You don't have email";
		}
		return ret;
	}



	public boolean isMuted(){
		// muteType 1 mutes with no end time. Any other type mutes only while muteTime, compared as
		// epoch milliseconds, lies in the future.
		return (muteType == 1 || muteTime > System.currentTimeMillis());
	}

	public String getAdNameEncoded() {
		return JidUtils.nullToEmpty(adName);
	}

	public int getOnlineStatus() {return onlineStatus;}

	public int getFyeoTimeIndex() {
		// Clamps on read, so a stored value such as Integer.MAX_VALUE still gives a valid index
		// into FYEO_TIMES. getFyeoTtlIndex does the same for FYEO_TTLS.
		return Math.min(AppConstants.FYEO_TIMES.length - 1, Math.max(0, fyeoTime));
	}

	public int getFyeoTtlIndex() { return Math.min(AppConstants.FYEO_TTLS.length - 1, Math.max(0, fyeoTtl)); }

	public String getEncodedJid() {return JidUtils.unescapeJid(getJid());}

	public String getSecret() {return secret;}

	public String getStatusText() {return statusText;}

	public long getRowId() {return rowId;}

	public String getNickname() {return TextUtils.isEmpty(nickname) ? "" : nickname;}

	public long getIdleValue() { return AppConstants.IDLE_VALUES[idleIndex];}

	public int getIdleIndex() {return idleIndex;}

	public String getWipePassword() {return wipePassword;}

	/**
	 * Loads the set once, on first use. If the provider returned no cursor, the field stays null
	 * and the query runs again on the next call.
	 */
	public Set<String> getContactJids(){
		if (contactJids == null){
			contactJids = loadContactJids();
		}
		return contactJids;
	}

	public String getPassword() {
		return password;
	}

	public SaveHistoryMode getGlobalHistoryMode(){
		return globalHistoryMode;
	}

	public SaveHistoryMode getDefaultHistoryMode(){
		return defaultHistoryMode;
	}

	public int getLedLightChat() {
		return ledLightChat;
	}

	public int getLedLightPtt() {
		return ledLightPtt;
	}

	public PinHash getPin() {
		return pin;
	}

	public boolean hasPin(){
		return pin != null && pin.exists();
	}

	public long getMuteTime(){
		return muteTime;
	}

	public long getMuteType(){
		return muteType;
	}

	public String getNote(){
		return note;
	}

	public String getLogin(){
		return login;
	}

	/** The profile value the server pushes for this account. */
	public void setProfileValue(String profileValue) {this.profileValue = profileValue;}

	/** Whether the licence comes with the secure pack, as the billing server reports it. */
	public void setSecurePack(Boolean securePack) {this.securePack = securePack;}

	/** Only a licence known not to come with the secure pack can be renewed in the app. */
	public boolean isRenewable() {return Boolean.FALSE.equals(securePack);}

	public void setDomain(String domain) {this.domain = domain;}

	public void setOnlineStatus(int onlineStatus) {this.onlineStatus = onlineStatus;}

	public void setPort(int port) {this.port = port;}

	@Override
	public String toString() {
		return "User:" + login;
	}
}
