/*
 * Stateless Runnable, shared as one instance, whose run calls BaseMaterialActivity.runTask with no
 * arguments.
 */
package com.ixderia.securechat.activity;

final class BaseMaterialNoopTask implements Runnable {

    private static final BaseMaterialNoopTask INSTANCE = new BaseMaterialNoopTask();

    private BaseMaterialNoopTask() {
    }

    public static Runnable instance() {
        return INSTANCE;
    }

    @Override
    public void run() {
        BaseMaterialActivity.runTask();
    }
}
