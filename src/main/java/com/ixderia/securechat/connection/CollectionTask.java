/*
 * Defers a call to AsmackModel.syncCollections until run, holding the owner and the two
 * collections captured at creation. The collections are kept by reference, so any change made to
 * them before run is called is what the sync sees.
 */
package com.ixderia.securechat.connection;

import java.util.Collection;

final class CollectionTask implements Runnable {
    private final AsmackModel owner;
    private final Collection first;
    private final Collection second;

    private CollectionTask(final AsmackModel owner,
                           final Collection first,
                           final Collection second) {
        this.owner = owner;
        this.first = first;
        this.second = second;
    }

    public static Runnable create(final AsmackModel owner,
                                  final Collection first,
                                  final Collection second) {
        return new CollectionTask(owner, first, second);
    }

    @Override
    public void run() {
        AsmackModel.syncCollections(owner, first, second);
    }
}
