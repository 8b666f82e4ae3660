/*
 * Supplies a new NewsFeedItemWithCountMapper per get() call, built from a Context provider held
 * since construction.
 */
package app.mapper;

import android.content.Context;

import javax.inject.Provider;

import dagger.internal.Factory;

public final class CacheStoreFactory implements Factory<NewsFeedItemWithCountMapper> {
  private final Provider<Context> contextProvider;

  public CacheStoreFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  public static CacheStoreFactory create(Provider<Context> contextProvider) {
    return new CacheStoreFactory(contextProvider);
  }

  @Override
  public NewsFeedItemWithCountMapper get() {
    // The Context is requested from the provider on each call rather than cached, so every mapper
    // receives whatever the provider returns then.
    return new NewsFeedItemWithCountMapper(contextProvider.get());
  }
}
