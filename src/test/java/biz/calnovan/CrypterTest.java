/*
 * Checks Crypter under Robolectric with Conscrypt turned off. A string sealed under a password
 * must come back only with that same password. A file encrypted with encryptFileDes must be
 * restored byte for byte by decryptFileDes.
 */
package biz.calnovan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class CrypterTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void stringRoundTripNeedsTheSamePassword() throws Exception {
        String secret = "user:pässword 1";
        String sealed = Crypter.encrypt("lock-key", secret);
        // The sealed text is expected to split into exactly three parts on ']'.
        assertEquals(3, sealed.split("]").length);
        assertFalse(sealed.contains("user"));
        // Sealing the same text twice must give different output, so the result cannot depend on
        // only the password and the text.
        assertNotEquals(sealed, Crypter.encrypt("lock-key", secret));
        assertEquals(secret, Crypter.decrypt("lock-key", sealed));
        String other;
        // A wrong password may throw or may return other text; both count as a failed open, and
        // only getting the secret back fails the test.
        try {
            other = Crypter.decrypt("other-key", sealed);
        } catch (Exception e) {
            other = null;
        }
        assertNotEquals(secret, other);
    }

    @Test
    public void fileRoundTrip() throws Throwable {
        byte[] data = new byte[5000];
        new Random(7).nextBytes(data);
        File plain = tmp.newFile("photo.jpg");
        File sealed = new File(tmp.getRoot(), "photo.enc");
        File opened = new File(tmp.getRoot(), "photo.out");
        Files.write(plain.toPath(), data);

        Crypter.encryptFileDes("attachment-key", plain.getPath(), sealed.getPath());
        Crypter.decryptFileDes("attachment-key", sealed.getPath(), opened.getPath());

        // Only the first 5000 bytes of the sealed file are compared, because it may be longer than
        // the input.
        assertFalse(java.util.Arrays.equals(data, java.util.Arrays.copyOf(Files.readAllBytes(sealed.toPath()), data.length)));
        assertArrayEquals(data, Files.readAllBytes(opened.toPath()));
    }
}
