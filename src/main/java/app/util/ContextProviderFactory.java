/*
 * Dagger factory that builds a ContextHolder from the provided Context; get asks the provider each
 * time and returns a new holder, so any scoping comes from the component using this factory.
 */
package app.util;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ContextProviderFactory implements Factory<ContextHolder> {
    private final Provider<Context> contextProvider;

    public ContextProviderFactory(Provider<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    public static ContextProviderFactory create(Provider<Context> contextProvider) {
        return new ContextProviderFactory(contextProvider);
    }

    @Override
    public ContextHolder get() {
        return new ContextHolder(contextProvider.get());
    }
}
