/*
 * Builds a new KeywordMapper on each get() call from the Context the stored provider supplies
 * then; only the provider is held, so no Context is captured early.
 */
package app.mapper;

import android.content.Context;

import javax.inject.Provider;

import dagger.internal.Factory;

public final class EventQueueFactory implements Factory<KeywordMapper> {
  private final Provider<Context> contextProvider;

  public EventQueueFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  public static EventQueueFactory create(Provider<Context> contextProvider) {
    return new EventQueueFactory(contextProvider);
  }

  @Override
  public KeywordMapper get() {
    return new KeywordMapper(contextProvider.get());
  }
}
