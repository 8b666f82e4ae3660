/*
 * Holds one shared factory instance, yet get builds a new RxEventBus on every call; only the
 * factory is a singleton.
 */
package app.util;

import dagger.internal.Factory;

public final class SingletonFactory implements Factory<RxEventBus> {

    private static final SingletonFactory instance = new SingletonFactory();

    public static SingletonFactory getInstance() {
        return instance;
    }

    @Override
    public RxEventBus get() {
        return new RxEventBus();
    }
}
