/*
 * Wraps a ContactsCursorLoader in a Runnable whose run calls its onContentChanged, so that
 * notification can be posted or scheduled as a task.
 */
package com.ixderia.securechat.loader;

final class ContentChangeRunner implements Runnable {
    private final ContactsCursorLoader loader;

    private ContentChangeRunner(ContactsCursorLoader loader1) {
        this.loader = loader1;
    }

    public static Runnable create(ContactsCursorLoader loader1) {
        return new ContentChangeRunner(loader1);
    }

    @Override
    public void run() {
        this.loader.onContentChanged();
    }
}
