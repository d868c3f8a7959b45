/*
 * Minimal purchase view: product SKU and its purchase token.
 */
package com.ixderia.billing;

public interface BillingDetails {
    String getSku();
    String getToken();
}
