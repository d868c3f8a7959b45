/*
 * Kills the app's own process about 2000 ms after scheduleProcessKill is called, using an Rx
 * timer; a timer error is logged instead.
 */
package com.ixderia.securechat.crypto;

import java.util.concurrent.TimeUnit;

import biz.calnovan.Logger;

import rx.Observable;

public class ProcessRestarter {

    public static void scheduleProcessKill() {
        Observable.timer(2000, TimeUnit.MILLISECONDS)
                .subscribe(delay -> {
                            android.os.Process.killProcess(android.os.Process.myPid());
                        },
                        Logger::error
                );
    }
}
