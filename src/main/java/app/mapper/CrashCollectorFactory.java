/*
 * Assembles a NewsFeedDetailMapper from six providers: a Context, a KeywordMapper, an
 * IntervieweeMapper, a SimpleTextMapper, a VisualTextMapper and a UserSessionStore. The
 * constructor and create() only store the providers, so no dependency is resolved until get()
 * runs, and each get() call resolves all six afresh and builds a new mapper.
 */
package app.mapper;

import android.content.Context;

import javax.inject.Provider;

import app.domain.repository.UserSessionStore;
import dagger.internal.Factory;

public final class CrashCollectorFactory implements Factory<NewsFeedDetailMapper> {
  private final Provider<Context> contextProvider;

  private final Provider<KeywordMapper> eventQueueProvider;

  private final Provider<IntervieweeMapper> eventStoreProvider;

  private final Provider<SimpleTextMapper> fileStoreProvider;

  private final Provider<VisualTextMapper> appInfoProvider;

  private final Provider<UserSessionStore> configSourceProvider;

  public CrashCollectorFactory(
      Provider<Context> contextProvider,
      Provider<KeywordMapper> eventQueueProvider,
      Provider<IntervieweeMapper> eventStoreProvider,
      Provider<SimpleTextMapper> fileStoreProvider,
      Provider<VisualTextMapper> appInfoProvider,
      Provider<UserSessionStore> configSourceProvider) {
    this.contextProvider = contextProvider;
    this.eventQueueProvider = eventQueueProvider;
    this.eventStoreProvider = eventStoreProvider;
    this.fileStoreProvider = fileStoreProvider;
    this.appInfoProvider = appInfoProvider;
    this.configSourceProvider = configSourceProvider;
  }

  public static CrashCollectorFactory create(
      Provider<Context> contextProvider,
      Provider<KeywordMapper> eventQueueProvider,
      Provider<IntervieweeMapper> eventStoreProvider,
      Provider<SimpleTextMapper> fileStoreProvider,
      Provider<VisualTextMapper> appInfoProvider,
      Provider<UserSessionStore> configSourceProvider) {
    return new CrashCollectorFactory(
        contextProvider,
        eventQueueProvider,
        eventStoreProvider,
        fileStoreProvider,
        appInfoProvider,
        configSourceProvider);
  }

  @Override
  public NewsFeedDetailMapper get() {
    // Java evaluates these arguments left to right, so the providers are called in field order,
    // Context first and UserSessionStore last; any reordering here must still match the
    // NewsFeedDetailMapper constructor's parameter order.
    return new NewsFeedDetailMapper(
        contextProvider.get(),
        eventQueueProvider.get(),
        eventStoreProvider.get(),
        fileStoreProvider.get(),
        appInfoProvider.get(),
        configSourceProvider.get());
  }
}
