/*
 * Supplier that defers to its ExternalContentProvider, returning currentUpn() on each get call, so
 * the value is read fresh every time rather than captured at creation.
 */
package com.ixderia.securechat.database;

import java8.util.function.Supplier;

final class ProviderSupplier implements Supplier {
    private final ExternalContentProvider provider;

    private ProviderSupplier(final ExternalContentProvider provider) {
        this.provider = provider;
    }

    public static Supplier of(final ExternalContentProvider provider) {
        return new ProviderSupplier(provider);
    }

    @Override
    public Object get() {
        return this.provider.currentUpn();
    }
}
