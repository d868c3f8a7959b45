/*
 * Two hashing helpers. sha256Hex turns a string into a lowercase hex SHA-256 digest.
 * getDeviceSignature builds a short digit string from android.os.Build fields.
 */
package com.ixderia.fingerprint;

import android.os.Build;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Formatter;

public class PasswordHasher {

  public static String sha256Hex(String dataStr) throws NoSuchAlgorithmException {
    // getBytes uses the platform default charset, so the digest of non-ASCII input depends on it.
    final byte[] data = dataStr.getBytes();
    final MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
    messageDigest.update(data);
    final byte[] hashedData = messageDigest.digest();
    return toHex(hashedData);
  }

  /**
   * Each field adds one digit, its length modulo a number from 3 to 10, so the result always has
   * 13 digits. For example, a BOARD of length 7 gives 7 % 3 = 1.
   */
  public static String getDeviceSignature() {
    StringBuilder sbuffer = new StringBuilder();
    sbuffer.append(Build.BOARD.length() % 3);
    sbuffer.append(Build.BRAND.length() % 5);
    sbuffer.append(Build.CPU_ABI.length() % 7);
    sbuffer.append(Build.DISPLAY.length() % 9);
    sbuffer.append(Build.DEVICE.length() % 7);
    sbuffer.append(Build.HOST.length() % 5);
    sbuffer.append(Build.MANUFACTURER.length() % 3);
    sbuffer.append(Build.ID.length() % 10);
    sbuffer.append(Build.PRODUCT.length() % 7);
    sbuffer.append(Build.MODEL.length() % 9);
    sbuffer.append(Build.USER.length() % 3);
    sbuffer.append(Build.TAGS.length() % 10);
    sbuffer.append(Build.TYPE.length() % 10);

    return sbuffer.toString();
  }

  private static String toHex(byte[] bytes) {
    Formatter formatter = new Formatter();
    for (byte b : bytes) {
      // %02x prints each byte as two unsigned hex digits, so the 32 digest bytes become 64
      // characters, and a byte of -1 prints as ff.
      formatter.format("%02x", b);
    }
    String hex = formatter.toString();
    formatter.close();
    return hex;
  }
}
