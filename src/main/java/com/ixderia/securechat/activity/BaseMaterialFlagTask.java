/*
 * Runnable that stores a boolean when it is created and passes that same value to
 * BaseMaterialActivity.applyFlag each time it runs.
 */
package com.ixderia.securechat.activity;

final class BaseMaterialFlagTask implements Runnable {

    private final boolean flag;

    private BaseMaterialFlagTask(boolean flag) {
        this.flag = flag;
    }

    public static Runnable create(boolean flag) {
        return new BaseMaterialFlagTask(flag);
    }

    @Override
    public void run() {
        BaseMaterialActivity.applyFlag(flag);
    }
}
