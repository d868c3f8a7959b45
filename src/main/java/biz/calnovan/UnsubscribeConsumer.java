/*
 * Singleton action that unsubscribes each Subscription it receives, used as the last step of the
 * bulk-unsubscribe stream.
 */
package biz.calnovan;

import java8.util.function.Consumer;

import rx.Subscription;

final class UnsubscribeConsumer implements Consumer {

    private UnsubscribeConsumer() {}

    private static final UnsubscribeConsumer INSTANCE = new UnsubscribeConsumer();

    public static Consumer getInstance(){
        return INSTANCE;
    }

    public void accept(Object obj) {
        ((Subscription) obj).unsubscribe();
    }
}
