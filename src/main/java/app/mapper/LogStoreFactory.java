/*
 * Builds a NewsFeedMapper on each get() call, asking the held Context provider for its value each
 * time rather than storing one.
 */
package app.mapper;

import android.content.Context;

import javax.inject.Provider;

import dagger.internal.Factory;

public final class LogStoreFactory implements Factory<NewsFeedMapper> {
  private final Provider<Context> contextProvider;

  public LogStoreFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  public static LogStoreFactory create(Provider<Context> contextProvider) {
    return new LogStoreFactory(contextProvider);
  }

  @Override
  public NewsFeedMapper get() {
    return new NewsFeedMapper(contextProvider.get());
  }
}
