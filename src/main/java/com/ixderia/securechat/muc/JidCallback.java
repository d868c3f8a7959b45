/*
 * Single-method callback interface that hands one String to its implementer.
 */
package com.ixderia.securechat.muc;

public interface JidCallback {
    void onJid(String s);
}
