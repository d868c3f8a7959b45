/*
 * Defines a contact's permission bits on top of FlagHolder's long bit set, with a setter or test
 * for each bit. Contact.copyFlags fills most of them from PrivacyFlags, and Contact.fromCursor
 * replaces the whole set with the stored value. Some bits have two names: isVoipEnabled and
 * isFlag4096 both test 4096, and setRemoved and setFlag2 both write bit 2.
 */
package com.ixderia.securechat.contact;

import biz.calnovan.FlagHolder;

public class ContactFlags extends FlagHolder {
    public ContactFlags() {
        // 18 sets bits 2 and 16, so a new instance reports isRemoved and isCorrectionAllowed as
        // true until the bits are replaced.
        setFlags(18L);
    }

    public void setFlag64(boolean value) {
        setFlag(value, 64L);
    }

    public void setFlag4096(boolean value) {
        setFlag(value, 4096L);
    }

    public void setFlag1(boolean value) {
        setFlag(value, 1L);
    }

    public void setFlag2(boolean value) {
        setFlag(value, 2L);
    }

    public void setFlag4(boolean value) {
        setFlag(value, 4L);
    }

    public void setFlag8(boolean value) {
        setFlag(value, 8L);
    }

    public void setFlag16(boolean value) {
        setFlag(value, 16L);
    }

    public void setFlag32(boolean value) {
        setFlag(value, 32L);
    }

    public void setFlag128(boolean value) {
        setFlag(value, 128L);
    }

    public void setFlag256(boolean value) {
        setFlag(value, 256L);
    }

    public void setFlag1024(boolean value) {
        setFlag(value, 1024L);
    }

    public void setFlag2048(boolean value) {
        setFlag(value, 2048L);
    }

    public void setFlag16384(boolean value) {
        setFlag(value, 16384L);
    }

    public boolean isFlag64() {
        return hasFlag(64L);
    }

    public boolean isFlag128() {
        return hasFlag(128L);
    }

    public boolean isFlag256() {
        return hasFlag(256L);
    }

    public boolean isFlag4096() {
        return hasFlag(4096L);
    }

    /** Calls are possible with this contact (bit 4096; see Contact.copyFlags). */
    public boolean isVoipEnabled() {
        return hasFlag(4096L);
    }

    public boolean isFlag16384() {
        return hasFlag(16384L);
    }

    /** The contact accepts message corrections (its privacy flag 2, copied to bit 16). */
    public boolean isCorrectionAllowed() {
        return hasFlag(16L);
    }

    public void setRemoved(boolean value) {
        setFlag(value, 2L);
    }

    public boolean isRemoved() {
        return hasFlag(2L);
    }

    public boolean isSuspended() {
        return hasFlag(2048L);
    }

    public boolean isVideoEnabled() {
        return hasFlag(512L);
    }

    public boolean isFlag1() {
        return hasFlag(1L);
    }

    public boolean isFlag32() {
        return hasFlag(32L);
    }

    /**
     * True only when bits 512, 256 and 128 are all clear; the constructor default of 18 alone
     * gives true.
     */
    public boolean isPlainContact() {
        return !isVideoEnabled() &&
                !isFlag256() &&
                !isFlag128();
    }

    public boolean isFlag1024() {
        return hasFlag(1024L);
    }

    public void setVideoEnabled(boolean value) {
        setFlag(value, 512L);
    }

    public boolean isFlag4() {
        return hasFlag(4L);
    }
}
