/*
 * Creates an IntervieweeMapper per get() call, fetching the Context from the held provider at that
 * moment instead of capturing one when the factory is made.
 */
package app.mapper;

import android.content.Context;

import javax.inject.Provider;

import dagger.internal.Factory;

public final class EventStoreFactory implements Factory<IntervieweeMapper> {
  private final Provider<Context> contextProvider;

  public EventStoreFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  public static EventStoreFactory create(Provider<Context> contextProvider) {
    return new EventStoreFactory(contextProvider);
  }

  @Override
  public IntervieweeMapper get() {
    return new IntervieweeMapper(contextProvider.get());
  }
}
