/*
 * Encrypts strings with AES in CBC mode under a key stretched from a password, and encrypts or
 * decrypts whole files with DES under a key built from a string. For strings, encrypt draws a
 * fresh salt and IV and derives the key through deriveKey. It then packs ciphertext, IV and salt
 * into one Base64 string, which decrypt splits apart to rebuild the same key and IV. The file
 * methods open both files and pass them to desCipher, which wraps one side in a cipher stream and
 * pumps the bytes through copyStream.
 */
package biz.calnovan;

import android.util.Base64;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class Crypter {

    /**
     * Encrypt using aes.
     * 
     * @param password to encrypt
     * @param plaintext to encrypt
     * 
     * @return encrypted string as "ciphertext]iv]salt", each part in Base64
     */
    private static String encryptAes(char[] password, String plaintext) throws Exception {
        SecureRandom random = new SecureRandom();
        // A new random 8-byte salt on each call makes two encryptions of the same text differ;
        // decryptAes reads the salt back from the third field.
        byte[] salt = new byte[8];
        random.nextBytes(salt);
        SecretKey key = deriveKey(password, salt);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

        // The IV is one cipher block long, 16 bytes for AES, and is random on each call.
        byte[] iv = new byte[cipher.getBlockSize()];
        random.nextBytes(iv);
        IvParameterSpec ivParams = new IvParameterSpec(iv);
        cipher.init(Cipher.ENCRYPT_MODE, key, ivParams);
        byte[] cipherText = cipher.doFinal(plaintext.getBytes("UTF-8"));
        // Fields are joined with ']', which Base64 never emits, so the split in decryptAes
        // recovers exactly three fields; padding and line wraps are dropped to keep the string
        // compact.
        final String encoding = Base64.encodeToString(cipherText, Base64.NO_PADDING | Base64.NO_WRAP) + "]" + Base64.encodeToString(iv, Base64.NO_PADDING | Base64.NO_WRAP) + "]" + Base64.encodeToString(salt, Base64.NO_PADDING | Base64.NO_WRAP);
        return encoding;
    }

    private static SecretKey deriveKey(char[] password, byte[] salt) throws Exception {
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
        // 1000 PBKDF2 rounds yield a 256-bit key, and the same password and salt always give the
        // same key, which is what lets decryptAes rebuild it.
        KeySpec keySpec = new PBEKeySpec(password, salt, 1000, 256);
        SecretKey secretKey = keyFactory.generateSecret(keySpec);
        // The derived bytes are rewrapped so Cipher accepts them as an AES key.
        return new SecretKeySpec(secretKey.getEncoded(), "AES");
    }

    /**
     * Reads in 128-byte chunks until the end of the stream, then flushes and closes both streams
     * itself; desCipher closes them again in its finally.
     */
    private static void copyStream(final InputStream in, final OutputStream out) throws IOException {
        byte[] buffer = new byte[128];
        int len = -1;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        out.flush();
        out.close();
        in.close();
    }

    /**
     * Common method called by encryptFileDes and decryptFileDes.
     * 
     * @throws Throwable
     */
    private static void desCipher(final String keystr, final int cipherMode, final InputStream in, final OutputStream out) throws Throwable {
        try {
            // DESKeySpec takes the first 8 bytes of the key string in the platform default charset
            // and throws if there are fewer than 8.
            final DESKeySpec desKeySpec = new DESKeySpec(keystr.getBytes());

            final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            final SecretKey key = keyFactory.generateSecret(desKeySpec);

            final Cipher cipher = Cipher.getInstance("DES");

            // Encryption wraps the input side and decryption wraps the output side; a mode other
            // than these two copies nothing and only closes the streams.
            if (cipherMode == Cipher.ENCRYPT_MODE) {
                cipher.init(Cipher.ENCRYPT_MODE, key);
                copyStream(new CipherInputStream(in, cipher), out);
            } else if (cipherMode == Cipher.DECRYPT_MODE) {
                cipher.init(Cipher.DECRYPT_MODE, key);
                copyStream(in, new CipherOutputStream(out, cipher));
            }
        } finally {
            // The nested finally still closes the output even if closing the input throws.
            try {
                in.close();
            } finally {
                out.close();
            }
        }
    }

    public static void encryptFileDes(final String key, final String fromFile, final String toFile) throws Throwable {
        desCipher(key, Cipher.ENCRYPT_MODE, new FileInputStream(fromFile), new FileOutputStream(toFile));
    }

    /**
     * @param password to encrypt
     * @param plaintext to encrypt
     * 
     * @return encrypted string, or an empty string on failure
     */
    public static String encrypt(String password, String plaintext) {
        // Starts empty, so any failure, such as a null password, returns the empty string instead
        // of throwing.
        String encryptedText = "";
        try {
            encryptedText = encryptAes(password.toCharArray(), plaintext);
        } catch (Exception e) {}
        return encryptedText;
    }

    /**
     * Decrypt using aes.
     * 
     * @param password to decrypt
     * @param ciphertext the encrypted text
     * 
     * @return decrypted string
     */
    private static String decryptAes(char[] password, String ciphertext) throws Exception {
        // Expects the ciphertext]iv]salt layout produced by encryptAes; with fewer than three
        // fields the indexing throws, and decrypt passes that to its caller.
        String[] fields = ciphertext.split("]");
        byte[] cipherBytes = Base64.decode(fields[0], 0);
        byte[] iv = Base64.decode(fields[1], 0);
        byte[] salt = Base64.decode(fields[2], 0);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        IvParameterSpec ivParams = new IvParameterSpec(iv);
        SecretKey key = deriveKey(password, salt);
        cipher.init(Cipher.DECRYPT_MODE, key, ivParams);

        byte[] decryptedBytes = cipher.doFinal(cipherBytes);
        return new String(decryptedBytes, "UTF-8");
    }

    public static void decryptFileDes(final String key, final String fromFile, final String toFile) throws Throwable {
        desCipher(key, Cipher.DECRYPT_MODE, new FileInputStream(fromFile), new FileOutputStream(toFile));
    }

    /**
     * Unlike encrypt, failures here propagate to the caller rather than becoming an empty string.
     */
    public static String decrypt(final String key, final String value) throws Exception {
        return decryptAes(key.toCharArray(), value);
    }

}
