/*
 * Assembles a NewsFeedMapper2 from five providers: a Context, a KeywordMapper, an
 * IntervieweeMapper, a SimpleTextMapper and a UserSessionStore. Construction and create() only
 * keep the providers, and every get() call resolves all five again and returns a new mapper.
 */
package app.mapper;

import android.content.Context;

import javax.inject.Provider;

import app.domain.repository.UserSessionStore;
import dagger.internal.Factory;

public final class SessionControllerFactory implements Factory<NewsFeedMapper2> {
  private final Provider<Context> contextProvider;

  private final Provider<KeywordMapper> eventQueueProvider;

  private final Provider<IntervieweeMapper> eventStoreProvider;

  private final Provider<SimpleTextMapper> fileStoreProvider;

  private final Provider<UserSessionStore> configSourceProvider;

  public SessionControllerFactory(
      Provider<Context> contextProvider,
      Provider<KeywordMapper> eventQueueProvider,
      Provider<IntervieweeMapper> eventStoreProvider,
      Provider<SimpleTextMapper> fileStoreProvider,
      Provider<UserSessionStore> configSourceProvider) {
    this.contextProvider = contextProvider;
    this.eventQueueProvider = eventQueueProvider;
    this.eventStoreProvider = eventStoreProvider;
    this.fileStoreProvider = fileStoreProvider;
    this.configSourceProvider = configSourceProvider;
  }

  public static SessionControllerFactory create(
      Provider<Context> contextProvider,
      Provider<KeywordMapper> eventQueueProvider,
      Provider<IntervieweeMapper> eventStoreProvider,
      Provider<SimpleTextMapper> fileStoreProvider,
      Provider<UserSessionStore> configSourceProvider) {
    return new SessionControllerFactory(
        contextProvider,
        eventQueueProvider,
        eventStoreProvider,
        fileStoreProvider,
        configSourceProvider);
  }

  @Override
  public NewsFeedMapper2 get() {
    // Arguments are evaluated left to right, so the providers run in field order from Context to
    // UserSessionStore; this argument list must stay aligned with the NewsFeedMapper2
    // constructor's parameter order.
    return new NewsFeedMapper2(
        contextProvider.get(),
        eventQueueProvider.get(),
        eventStoreProvider.get(),
        fileStoreProvider.get(),
        configSourceProvider.get());
  }
}
