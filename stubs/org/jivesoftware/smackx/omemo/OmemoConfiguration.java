/*
 * Stand-in for Smack 4.2's OMEMO API (smack-omemo), which Maven Central does not serve for the 4.2 line.
 */
package org.jivesoftware.smackx.omemo;

import java.io.File;

public final class OmemoConfiguration {

    private static File fileBasedOmemoStoreDefaultPath;
    private static boolean addOmemoHintBody = true;

    public static void setFileBasedOmemoStoreDefaultPath(File path) {
        fileBasedOmemoStoreDefaultPath = path;
    }

    public static File getFileBasedOmemoStoreDefaultPath() {
        return fileBasedOmemoStoreDefaultPath;
    }

    public static void setAddOmemoHintBody(boolean add) {
        addOmemoHintBody = add;
    }

    public static boolean getAddOmemoHintBody() {
        return addOmemoHintBody;
    }
}
