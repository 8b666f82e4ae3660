/*
 * Returns a new SimpleTextMapper from each get() call, built with the Context obtained from the
 * stored provider at that call, not at construction.
 */
package app.mapper;

import android.content.Context;

import javax.inject.Provider;

import dagger.internal.Factory;

public final class FileStoreFactory implements Factory<SimpleTextMapper> {
  private final Provider<Context> contextProvider;

  public FileStoreFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  public static FileStoreFactory create(Provider<Context> contextProvider) {
    return new FileStoreFactory(contextProvider);
  }

  @Override
  public SimpleTextMapper get() {
    return new SimpleTextMapper(contextProvider.get());
  }
}
