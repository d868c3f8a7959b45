/*
 * Keeps a set of flags as bits of one long held by the inherited FlagHolder, giving each power of
 * two from 1 to 4096 one getter and one setter, both of which pass that single bit to the
 * inherited hasFlag or setFlag. Each setter returns this, so calls chain, as in new
 * PrivacyFlags().setFlag1(true).setFlag128(true).
 */
package com.ixderia.securechat.privacyflags;

import biz.calnovan.FlagHolder;

public class PrivacyFlags extends FlagHolder {
    /**
     * Starts from a mask of 0, so no bit is set.
     */
    public PrivacyFlags() {
        this(0L);
    }

    /**
     * The whole mask is handed to setFlags as given; for example 640 is 512 plus 128, the two bits
     * that isSuspended and isVideoEnabled read.
     */
    public PrivacyFlags(long flags) {
        this.setFlags(flags);
    }

    public boolean isFlag1() {
        return this.hasFlag(1L);
    }

    public boolean isFlag2() {
        return this.hasFlag(2L);
    }

    public boolean isFlag8() {
        return this.hasFlag(8L);
    }

    public boolean isFlag16() {
        return this.hasFlag(16L);
    }

    public boolean isFlag32() {
        return this.hasFlag(32L);
    }

    public boolean isFlag64() {
        return this.hasFlag(64L);
    }

    public boolean isFlag256() {
        return this.hasFlag(256L);
    }

    public boolean isFlag1024() {
        return this.hasFlag(1024L);
    }

    public boolean isFlag2048() {
        return this.hasFlag(2048L);
    }

    public boolean isFlag4096() {
        return this.hasFlag(4096L);
    }

    /**
     * Bit 512 has no isFlag512 getter, so this is its only reader, just as isVideoEnabled is the
     * only reader of bit 128.
     */
    public boolean isSuspended() {
        return this.hasFlag(512L);
    }

    public boolean isVideoEnabled() {
        return this.hasFlag(128L);
    }

    /**
     * Passes the boolean together with the bit, so one method serves both to set and to clear it,
     * and the same instance is returned for chaining.
     */
    public PrivacyFlags setFlag1(boolean b) {
        this.setFlag(b, 1L);
        return this;
    }

    public PrivacyFlags setFlag2(boolean b) {
        this.setFlag(b, 2L);
        return this;
    }

    public PrivacyFlags setFlag4(boolean b) {
        this.setFlag(b, 4L);
        return this;
    }

    public PrivacyFlags setFlag8(boolean b) {
        this.setFlag(b, 8L);
        return this;
    }

    public PrivacyFlags setFlag16(boolean b) {
        this.setFlag(b, 16L);
        return this;
    }

    public PrivacyFlags setFlag32(boolean b) {
        this.setFlag(b, 32L);
        return this;
    }

    public PrivacyFlags setFlag64(boolean b) {
        this.setFlag(b, 64L);
        return this;
    }

    public PrivacyFlags setFlag128(boolean b) {
        this.setFlag(b, 128L);
        return this;
    }

    public PrivacyFlags setFlag256(boolean b) {
        this.setFlag(b, 256L);
        return this;
    }

    public boolean isFlag4() {
        return this.hasFlag(4L);
    }

    public PrivacyFlags setFlag512(boolean b) {
        this.setFlag(b, 512L);
        return this;
    }

    public PrivacyFlags setFlag1024(boolean b) {
        this.setFlag(b, 1024L);
        return this;
    }

    public PrivacyFlags setFlag2048(boolean b) {
        this.setFlag(b, 2048L);
        return this;
    }

    public PrivacyFlags setFlag4096(boolean b) {
        this.setFlag(b, 4096L);
        return this;
    }
}
