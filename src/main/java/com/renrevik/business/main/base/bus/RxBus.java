/*
 * Process-wide event bus reached through getDefault. post publishes only to current subscribers.
 * postSticky also stores the event by its runtime class, and toObservable defers each subscription
 * so that it takes that stored event at subscribe time before receiving live events.
 */
package com.renrevik.business.main.base.bus;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * 全局事件总线。事件在 post 的线程上分发。
 * postSticky 按事件类保留最新的一个事件，直到有订阅者收到它：发送时已有该类订阅者就当场收下；
 * 否则之后第一个 toObservable 该类的订阅者先收到它，再收后续事件。收到即清除，
 * 以免过期的事件（如登录过期的 TokenBean）在重新登录后又被新页面收到一次。
 */
public class RxBus {

    /**
     * Volatile, so the double-checked lock in getDefault never lets another thread see a
     * half-built instance.
     */
    private static volatile RxBus defaultInstance;
    /**
     * toSerialized allows post to be called from several threads without overlapping onNext calls.
     */
    private final Subject<Object> bus = PublishSubject.create().toSerialized();
    /**
     * The key is the event's exact runtime class. A subclass event posted as sticky is therefore
     * not replayed to toObservable(Parent.class), even though the live ofType filter does deliver
     * it.
     */
    private final Map<Class<?>, Object> stickyEvents = new ConcurrentHashMap<>();

    public static RxBus getDefault() {
        if (defaultInstance == null) {
            synchronized (RxBus.class) {
                if (defaultInstance == null) {
                    defaultInstance = new RxBus();
                }
            }
        }
        return defaultInstance;
    }

    /**
     * 发送事件，只有当前的订阅者能收到
     */
    public void post(Object event) {
        bus.onNext(event);
    }

    /**
     * 发送粘性事件，没被收到时留给之后的订阅者
     */
    public void postSticky(Object event) {
        // Storing before onNext lets a live subscriber's doOnNext remove the event. In the reverse
        // order, the removal would run first and the event would stay stored.
        stickyEvents.put(event.getClass(), event);
        bus.onNext(event);
    }

    /**
     * 订阅某类事件：先补发该类留着的粘性事件（如有），再接收之后发送的事件
     */
    public <T> Observable<T> toObservable(final Class<T> eventType) {
        // defer makes the sticky lookup happen on each subscribe rather than when toObservable is
        // called.
        return Observable.defer(() -> {
            Observable<T> live = bus.ofType(eventType)
                    .doOnNext(event -> stickyEvents.remove(eventType, event));
            // Removing the event means only the first subscriber replays it; a second subscriber
            // of the same class gets nothing stored.
            Object sticky = stickyEvents.remove(eventType);
            return sticky == null ? live : live.startWith(eventType.cast(sticky));
        });
    }
}
