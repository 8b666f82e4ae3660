/*
 * Builds a new VisualTextMapper on each get() call, handing it the Context that the stored
 * provider yields at that moment; create() is simply a static route to the constructor.
 */
package app.mapper;

import android.content.Context;

import javax.inject.Provider;

import dagger.internal.Factory;

public final class AppInfoProviderFactory implements Factory<VisualTextMapper> {
  private final Provider<Context> contextProvider;

  public AppInfoProviderFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  public static AppInfoProviderFactory create(Provider<Context> contextProvider) {
    return new AppInfoProviderFactory(contextProvider);
  }

  @Override
  public VisualTextMapper get() {
    return new VisualTextMapper(contextProvider.get());
  }
}
