// Stand-in for the app store's in-app billing helper (com.android.vending.billing.util): one purchase
// as the store reports it. The stand-in store makes none of its own (see IabHelper).
package com.android.vending.billing.util;

public class Purchase {
    private final String itemType;
    private final String orderId;
    private final String packageName;
    private final String sku;
    private final String token;
    private final String developerPayload;
    private final long purchaseTime;

    public Purchase(String itemType, String orderId, String packageName, String sku, String token,
                    String developerPayload, long purchaseTime) {
        this.itemType = itemType;
        this.orderId = orderId;
        this.packageName = packageName;
        this.sku = sku;
        this.token = token;
        this.developerPayload = developerPayload;
        this.purchaseTime = purchaseTime;
    }

    public String getItemType() { return itemType; }
    public String getOrderId() { return orderId; }
    public String getPackageName() { return packageName; }
    public String getSku() { return sku; }
    public String getToken() { return token; }
    public String getDeveloperPayload() { return developerPayload; }
    public long getPurchaseTime() { return purchaseTime; }

    @Override
    public String toString() {
        return "PurchaseInfo(type:" + itemType + "):" + sku + " " + orderId;
    }
}
