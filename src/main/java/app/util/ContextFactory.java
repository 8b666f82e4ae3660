/*
 * Dagger factory that builds a new DeviceInfo from the provided Context on each get call; nothing
 * is cached, so each call yields a separate instance.
 */
package app.util;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ContextFactory implements Factory<DeviceInfo> {
    private final Provider<Context> contextProvider;

    public ContextFactory(Provider<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    @Override
    public DeviceInfo get() {
        return new DeviceInfo(contextProvider.get());
    }

    public static ContextFactory create(Provider<Context> contextProvider) {
        return new ContextFactory(contextProvider);
    }
}
