/*
 * Produces TopicMediaItemMapper instances, each built by get() from the Context the stored
 * provider returns at call time; nothing is cached, so repeated calls yield distinct mappers.
 */
package app.mapper;

import android.content.Context;

import javax.inject.Provider;

import dagger.internal.Factory;

public final class ContextStorageFactory implements Factory<TopicMediaItemMapper> {
  private final Provider<Context> contextProvider;

  public ContextStorageFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  public static ContextStorageFactory create(Provider<Context> contextProvider) {
    return new ContextStorageFactory(contextProvider);
  }

  @Override
  public TopicMediaItemMapper get() {
    return new TopicMediaItemMapper(contextProvider.get());
  }
}
