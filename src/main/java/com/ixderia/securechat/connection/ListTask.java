/*
 * Holds an owner and an ArrayList by reference and, when run, passes both to
 * AsmackModel.applyList. Edits made to the list before run are visible to that call.
 */
package com.ixderia.securechat.connection;

import java.util.ArrayList;

final class ListTask implements Runnable {
    private final AsmackModel owner;
    private final ArrayList list;

    private ListTask(final AsmackModel owner, final ArrayList list) {
        this.owner = owner;
        this.list = list;
    }

    public static Runnable create(final AsmackModel owner, final ArrayList list) {
        return new ListTask(owner, list);
    }

    @Override
    public void run() {
        AsmackModel.applyList(owner, list);
    }
}
