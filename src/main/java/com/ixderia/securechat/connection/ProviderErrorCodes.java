package com.ixderia.securechat.connection;

public class ProviderErrorCodes {

    /**
     * Returns true if the code is one of the provider error codes.
     */
    public static boolean isProviderError(int errorCode) {

        // Only these three values count; any other code, including 0, gives false.
        return errorCode == -1100 || errorCode == -1400 || errorCode == -1500;
    }
}
