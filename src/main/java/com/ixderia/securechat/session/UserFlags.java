/*
 * Stores an account's permissions and preferences as bits of one long, which FlagHolder holds and
 * which are read and written through hasFlag, setFlag and setFlags. Each accessor tests or sets
 * one fixed mask. Numbered and named accessors often share a mask, so setPttEnabled and setFlag7
 * change the same bit. The constructor loads a default mask through setFlags. The setFlags
 * override ORs in a fixed mask on phones without the secure pack, and it does so again whenever a
 * subclass bulk-loads stored flags.
 */
package com.ixderia.securechat.session;

import biz.calnovan.FlagHolder;
import com.ixderia.securechat.SecureChat;
import com.ixderia.securechat.securepack.SecurePackUtils;

public class UserFlags extends FlagHolder {

	/**
	 * Calls the overridable setFlags during construction. The override below therefore already
	 * runs here, and it queries SecurePackUtils with SecureChat's app context before any subclass
	 * field is initialized.
	 */
	public UserFlags(){
		// default permission bits
		setFlags(4157394041278L);
	}

	/**
	 * Uses the same mask, 2L, as setNotifyInChat and isNotifyInChat. setFlag1 through setFlag10
	 * mirror the named notification, vibrate, edit, speaker, PTT, LED and background setters
	 * below.
	 */
	public void setFlag1(boolean enabled) {setFlag(enabled, 2L);}

	public void setFlag2(boolean enabled) {setFlag(enabled, 4L);}

	public void setFlag3(boolean enabled) {setFlag(enabled, 8L);}

	public void setFlag4(boolean enabled) {setFlag(enabled, 16L);}

	public void setFlag5(boolean enabled) {setFlag(enabled, 32L);}

	public void setFlag6(boolean enabled) {setFlag(enabled, 64L);}

	public void setFlag8(boolean enabled) {setFlag(enabled, 256L);}

	public void setFlag9(boolean enabled) {setFlag(enabled, 512L);}

	public void setFlag10(boolean enabled) {setFlag(enabled, 1024L);}

	public void setFlag14(boolean enabled) {setFlag(enabled, 16384L);}

	/**
	 * Sets the same bit that isWipeFromAnyoneAllowed reads. UserAccount.setContactJids clears it
	 * whenever a non-empty contact set is given.
	 */
	public void setFlag15(boolean enabled) {setFlag(enabled, 32768L);}

	/**
	 * setFlag17 to setFlag20, setFlag22, setFlag25, setFlag26 and setFlag29 are the only
	 * single-bit setters here for the bits that the Allowed, Available and EncryptionRequired
	 * getters read.
	 */
	public void setFlag17(boolean enabled) {setFlag(enabled, 131072L);}

	public void setFlag18(boolean enabled) {setFlag(enabled, 262144L);}

	public void setFlag19(boolean enabled) {setFlag(enabled, 524288L);}

	public void setFlag20(boolean enabled) {setFlag(enabled, 1048576L);}

	public void setFlag21(boolean enabled) {setFlag(enabled, 2097152L);}

	public void setFlag22(boolean enabled) {setFlag(enabled, 4194304L);}

	/**
	 * Sets the same bit as isVoipEnabled, which has no named setter.
	 */
	public void setFlag39(boolean enabled) {setFlag(enabled, 549755813888L);}

	public void setFlag7(boolean enabled) {setFlag(enabled, 128L);}

	public void setFlag13(boolean enabled) {setFlag(enabled, 8192L);}

	public void setFlag12(boolean enabled) {setFlag(enabled, 4096L);}

	public void setFlag28(boolean enabled) {setFlag(enabled, 268435456L);}

	/**
	 * Bit 34359738368L has no numbered accessor, and isSuspended is its only reader.
	 */
	public void setSuspended(boolean enabled) {setFlag(enabled, 34359738368L);}

	public void setFlag38(boolean enabled) {setFlag(enabled, 274877906944L);}

	public void setFlag24(boolean enabled) {setFlag(enabled, 16777216L);}

	public void setFlag25(boolean enabled) {setFlag(enabled, 33554432L);}

	public void setFlag26(boolean enabled) {setFlag(enabled, 67108864L);}

	public void setFlag27(boolean enabled) {setFlag(enabled, 134217728L);}

	public void setFlag29(boolean enabled) {setFlag(enabled, 536870912L);}

	public void setFlag31(boolean enabled) {setFlag(enabled, 2147483648L);}

	public void setFlag32(boolean enabled) {setFlag(enabled, 4294967296L);}

	/**
	 * Sets the same bit as setLowResEnabled and isCustomCameraEnabled. setNativeCameraPreferred
	 * writes its inverse.
	 */
	public void setFlag41(boolean enabled) {setFlag(enabled, 2199023255552L);}

	/**
	 * Sets the same bit as setAutoacceptEnabled and isAutoacceptEnabled. It is separate from the
	 * autoaccept-allowed bit, 33554432L.
	 */
	public void setFlag30(boolean enabled) {setFlag(enabled, 1073741824L);}

	public void setFlag23(boolean enabled) {setFlag(enabled, 8388608L);}

	public void setFlag33(boolean enabled) {setFlag(enabled, 8589934592L);}

	public void setFlag34(boolean enabled) {setFlag(enabled, 17179869184L);}

	public void setFlag36(boolean enabled) {setFlag(enabled, 68719476736L);}

	public void setFlag37(boolean enabled) {setFlag(enabled, 137438953472L);}

    /**
     * Bit 2048L has no numbered accessor. isVideoAllowed reads a different bit, so this bit can be
     * set while that one is clear.
     */
    public void setVideoEnabled(boolean enabled) {setFlag(enabled, 2048L);}

	/**
	 * isFlag13 and isFlag12 read the file and photo bits that isAudioOnly also checks.
	 */
	public boolean isFlag13() {return hasFlag(8192L);}

	public boolean isFlag12() {return hasFlag(4096L);}

	public boolean isFlag39() {return hasFlag(549755813888L);}

	public boolean isFlag38() {return hasFlag(274877906944L);}

	public boolean isSuspended() {return hasFlag(34359738368L);}

	public boolean isVideoEnabled() {return hasFlag(2048L);}

	public boolean isFlag1() {return hasFlag(2L);}

	public boolean isFlag2() {return hasFlag(4L);}

	public boolean isFlag3() {return hasFlag(8L);}

	public boolean isFlag4() {return hasFlag(16L);}

	public boolean isFlag5() {return hasFlag(32L);}

	public boolean isFlag6() {return hasFlag(64L);}

	public boolean isFlag8() {return hasFlag(256L);}

    public boolean isFlag7() {return hasFlag(128L);}

    /**
     * True only when video (2048L), photo (4096L) and files (8192L) are all clear; turning on
     * photo alone, for example, makes it false. The PTT and call bits are not consulted.
     */
    public boolean isAudioOnly() {return !isVideoEnabled() && !isFlag12() && !isFlag13();}

	public boolean isFlag28() {return hasFlag(268435456L);}

	public boolean isFlag9() {return hasFlag(512L);}

	public boolean isFlag10() {return hasFlag(1024L);}

	public boolean isFlag14() {return hasFlag(16384L);}

	public boolean isFlag15() {return hasFlag(32768L);}

	public boolean isFlag17() {return hasFlag(131072L);}

	public boolean isFlag18() {return hasFlag(262144L);}

	public boolean isFlag19() {return hasFlag(524288L);}

	public boolean isFlag20() {return hasFlag(1048576L);}

	public boolean isFlag21() {return hasFlag(2097152L);}

	public boolean isFlag22() {return hasFlag(4194304L);}

	public boolean isFlag24() {return hasFlag(16777216L);}

	public boolean isFlag25() {return hasFlag(33554432L);}

	public boolean isFlag26() {return hasFlag(67108864L);}

	public boolean isFlag27() {return hasFlag(134217728L);}

	public boolean isFlag29() {return hasFlag(536870912L);}

	/**
	 * Reads 4294967296L, which no named accessor shares.
	 */
	public boolean isFlag32() {return hasFlag(4294967296L);}

	public boolean isFlag41() {return hasFlag(2199023255552L);}

    /**
     * Returns true without reading any flag.
     */
    public boolean isDefaultEnabled() { return true; }

	public boolean isFlag23() {return hasFlag(8388608L);}

	public boolean isFlag33() {return hasFlag(8589934592L);}

	public boolean isFlag34() {return hasFlag(17179869184L);}

	public boolean isFlag36() {return hasFlag(68719476736L);}

	public boolean isFlag37() {return hasFlag(137438953472L);}

	// Named settings. User choices use bits that the default flags switch on (or off) as the
	// setting should start; the "Allowed"/"Available" policy bits are among those forced on
	// for phones without the secure pack (see setFlags).

	public boolean isNotifyInChat() {return hasFlag(2L);}

	public void setNotifyInChat(boolean enabled) {setFlag(enabled, 2L);}

	public boolean isNotifyInBackground() {return hasFlag(4L);}

	public void setNotifyInBackground(boolean enabled) {setFlag(enabled, 4L);}

	public boolean isVibrateChat() {return hasFlag(8L);}

	public void setVibrateChat(boolean enabled) {setFlag(enabled, 8L);}

	public boolean isVibratePtt() {return hasFlag(16L);}

	public void setVibratePtt(boolean enabled) {setFlag(enabled, 16L);}

	/** Message corrections are accepted; sent to contacts as privacy flag 2 (isFlag5). */
	public boolean isEditMessagesEnabled() {return hasFlag(32L);}

	public void setEditMessagesEnabled(boolean enabled) {setFlag(enabled, 32L);}

	public boolean isSpeakerEnabled() {return hasFlag(64L);}

	public void setSpeakerEnabled(boolean enabled) {setFlag(enabled, 64L);}

	/** Voice (push-to-talk) messages: the bit that ChatFragment and the privacy flags read as isFlag7. */
	public boolean isPttEnabled() {return hasFlag(128L);}

	public void setPttEnabled(boolean enabled) {setFlag(enabled, 128L);}

	public boolean isLedLightChatEnabled() {return hasFlag(256L);}

	public void setLedLightChatEnabled(boolean enabled) {setFlag(enabled, 256L);}

	public boolean isLedLightPttEnabled() {return hasFlag(512L);}

	public void setLedLightPttEnabled(boolean enabled) {setFlag(enabled, 512L);}

	/** Playback goes on in the background (ChatFragment reads it as isFlag10). */
	public boolean isBackgroundEnabled() {return hasFlag(1024L);}

	public void setBackgroundEnabled(boolean enabled) {setFlag(enabled, 1024L);}

	/** Photo messages (isFlag12). */
	public boolean isPhotoEnabled() {return hasFlag(4096L);}

	public void setPhotoEnabled(boolean enabled) {setFlag(enabled, 4096L);}

	/** File messages (isFlag13). */
	public boolean isFilesEnabled() {return hasFlag(8192L);}

	public void setFilesEnabled(boolean enabled) {setFlag(enabled, 8192L);}

	/** The remote wipe is armed (isFlag14). */
	public boolean isRemoteWipeEnabled() {return hasFlag(16384L);}

	/** A wipe command is taken from any contact, not only the listed ones (isFlag15). */
	public boolean isWipeFromAnyoneAllowed() {return hasFlag(32768L);}

	/**
	 * Each allowed getter reads its own bit, not the matching enabled bit. isPttEnabled reads 128L
	 * while this reads 131072L, and nothing here checks one against the other.
	 */
	public boolean isPttAllowed() {return hasFlag(131072L);}

	public boolean isVideoAllowed() {return hasFlag(262144L);}

	public boolean isPhotoAllowed() {return hasFlag(524288L);}

	public boolean isFilesAllowed() {return hasFlag(1048576L);}

	public boolean isEditMessagesAllowed() {return hasFlag(4194304L);}

	/**
	 * Reads the same bit as setFlag23 and isFlag23.
	 */
	public boolean isSecurityEnabled() {return hasFlag(8388608L);}

	public void setSecurityEnabled(boolean enabled) {setFlag(enabled, 8388608L);}

	public boolean isAutoacceptAllowed() {return hasFlag(33554432L);}

	/** Plain text is never sent (isFlag26). */
	public boolean isEncryptionRequired() {return hasFlag(67108864L);}

	public boolean isEmailNotificationAvailable() {return hasFlag(536870912L);}

	/**
	 * Reads only its own bit and does not also require isAutoacceptAllowed.
	 */
	public boolean isAutoacceptEnabled() {return hasFlag(1073741824L);}

	public void setAutoacceptEnabled(boolean enabled) {setFlag(enabled, 1073741824L);}

	/**
	 * Reads the same bit that setFlag31 sets. There is no numbered getter for it, so this is the
	 * only reader of 2147483648L.
	 */
	public boolean isWalkyTalkyEnabled() {return hasFlag(2147483648L);}

	public void setWalkyTalkyEnabled(boolean enabled) {setFlag(enabled, 2147483648L);}

	/**
	 * Reads the same bit as setFlag33 and isFlag33. Likewise, email notification below shares its
	 * bit with setFlag34 and isFlag34, and isEmailNotification does not check
	 * isEmailNotificationAvailable.
	 */
	public boolean isBluetoothEnabled() {return hasFlag(8589934592L);}

	public void setBluetoothEnabled(boolean enabled) {setFlag(enabled, 8589934592L);}

	public boolean isEmailNotification() {return hasFlag(17179869184L);}

	public void setEmailNotification(boolean enabled) {setFlag(enabled, 17179869184L);}

	/** Chat contacts are synced into the Android contacts; on by default (bit 40). */
	public boolean isContactSyncEnabled() {return hasFlag(1099511627776L);}

	/**
	 * Reads the same bit as setFlag37 and isFlag37.
	 */
	public boolean isMergeContactsEnabled() {return hasFlag(137438953472L);}

	public void setMergeContactsEnabled(boolean enabled) {setFlag(enabled, 137438953472L);}

	/** Calls are allowed (ChatFragment reads it as isFlag39). */
	public boolean isVoipEnabled() {return hasFlag(549755813888L);}

	/** Low-resolution video through the app's own camera. */
	public void setLowResEnabled(boolean enabled) {setFlag(enabled, 2199023255552L);}

	/**
	 * Reads the bit that setLowResEnabled sets. setNativeCameraPreferred(true) clears this bit and
	 * setNativeCameraPreferred(false) sets it.
	 */
	public boolean isCustomCameraEnabled() {return hasFlag(2199023255552L);}

	/** The system camera app is preferred, i.e. the low-resolution custom camera is off. */
	public void setNativeCameraPreferred(boolean preferred) {setFlag(!preferred, 2199023255552L);}

	// Phones without the secure pack always get these bits forced on.
	@Override
	public void setFlags(long flags) {
		// On a secure phone the value is stored unchanged. Otherwise it is ORed with 0x1227e0000L,
		// so setFlags(0) still leaves those bits set and this method cannot clear them. The phone
		// check runs on each call.
		super.setFlags(SecurePackUtils.isSecurePhone(SecureChat.getAppContext()) ? flags : flags | 0x1227e0000L);
	}

}
