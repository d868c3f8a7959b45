package net.sqlcipher;

/**
 * Stand-in for SQLCipher's net.sqlcipher.SQLException (its native library cannot load on the JVM):
 * the unchecked base of the database errors.
 */
public class SQLException extends RuntimeException {

    public SQLException() {
    }

    public SQLException(String message) {
        super(message);
    }

    public SQLException(String message, Throwable cause) {
        super(message, cause);
    }
}
