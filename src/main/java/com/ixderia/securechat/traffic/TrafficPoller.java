/*
 * Every 10 seconds, builds a fresh traffic reporter for the application instance and runs its
 * report. Errors from the interval stream are logged.
 */
package com.ixderia.securechat.traffic;

import com.ixderia.securechat.SecureChat;

import java.util.concurrent.TimeUnit;

import biz.calnovan.Logger;
import rx.Observable;
import rx.functions.Action1;

public class TrafficPoller {

    public void startPolling() {

        // The returned subscription is discarded, so once started the ticks keep firing. Each call
        // to startPolling adds another independent timer, and the time-interval value of each tick
        // is ignored.
        Observable.interval(10, TimeUnit.SECONDS)
                .timeInterval()
                .subscribe(
                        new Action1() {
                            public void call(Object object) {
                                final TrafficReporter mTrafficReporter = new TrafficReporter(SecureChat.getInstance());
                                mTrafficReporter.report();
                            }
                        },
                        new Action1() {
                            public void call(Object throwable) {
                                Logger.logError((Throwable) throwable);
                            }
                        });

    }
}
