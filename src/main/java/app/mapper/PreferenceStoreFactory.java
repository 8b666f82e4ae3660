/*
 * Produces a new MediaItemFeedMapper per get() call, passing it the Context the stored provider
 * returns at that moment; repeated calls never share a mapper.
 */
package app.mapper;

import android.content.Context;

import javax.inject.Provider;

import dagger.internal.Factory;

public final class PreferenceStoreFactory implements Factory<MediaItemFeedMapper> {
  private final Provider<Context> contextProvider;

  public PreferenceStoreFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  public static PreferenceStoreFactory create(Provider<Context> contextProvider) {
    return new PreferenceStoreFactory(contextProvider);
  }

  @Override
  public MediaItemFeedMapper get() {
    return new MediaItemFeedMapper(contextProvider.get());
  }
}
