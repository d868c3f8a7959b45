/*
 * Stand-in for Smack 4.2's OMEMO API (smack-omemo-signal), which Maven Central does not serve for the 4.2 line.
 * Keeps each account's device id in a properties file at OmemoConfiguration's default path (in memory when unset).
 */
package org.jivesoftware.smackx.omemo.signal;

import org.jivesoftware.smackx.omemo.OmemoConfiguration;
import org.jxmpp.jid.BareJid;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.Properties;

public class SignalFileBasedOmemoStore {

    private final File file;
    private final Properties deviceIds = new Properties();

    public SignalFileBasedOmemoStore() {
        file = OmemoConfiguration.getFileBasedOmemoStoreDefaultPath();
        if (file != null && file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                deviceIds.load(in);
            } catch (IOException e) {
                deviceIds.clear();
            }
        }
    }

    public synchronized int loadOrCreateDeviceId(BareJid owner) {
        String id = deviceIds.getProperty(owner.toString());
        if (id != null) {
            return Integer.parseInt(id);
        }
        int deviceId = 1 + new SecureRandom().nextInt(Integer.MAX_VALUE - 1);
        deviceIds.setProperty(owner.toString(), Integer.toString(deviceId));
        if (file != null) {
            try (OutputStream out = new FileOutputStream(file)) {
                deviceIds.store(out, null);
            } catch (IOException e) {
                // kept in memory only
            }
        }
        return deviceId;
    }
}
