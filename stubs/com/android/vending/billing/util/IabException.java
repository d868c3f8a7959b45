// Stand-in for the app store's in-app billing helper (com.android.vending.billing.util): a failed
// store call, carrying its result.
package com.android.vending.billing.util;

public class IabException extends Exception {
    private final IabResult result;

    public IabException(IabResult result) {
        super(result.getMessage());
        this.result = result;
    }

    public IabResult getResult() {
        return result;
    }
}
