package biz.common.util.mvp;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * Holds the attached view and the subscriptions the presenter starts; dispose releases them.
 */
public abstract class RxBasePresenter<V> implements BasePresenter<V> {

    private V view;
    private final CompositeSubscription subscriptions = new CompositeSubscription();

    @Override
    public void attachView(V view) {
        this.view = view;
    }

    public V getView() {
        return view;
    }

    public void addSubscription(Subscription subscription) {
        subscriptions.add(subscription);
    }

    @Override
    public void dispose() {
        subscriptions.clear();
    }
}
