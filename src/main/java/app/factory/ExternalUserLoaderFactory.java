/*
 * Produces ExternalUserLoader instances from a TopicRepository and a Schedulers, both fetched from
 * providers when get() is called rather than when the factory is built.
 */
package app.factory;

import javax.inject.Provider;

import app.domain.repository.TopicRepository;
import app.schedulers.Schedulers;

public final class ExternalUserLoaderFactory implements dagger.internal.Factory<ExternalUserLoader> {

    private final Provider<TopicRepository> topicRepositoryProvider;
    private final Provider<Schedulers> schedulersProvider;

    public ExternalUserLoaderFactory(Provider<TopicRepository> topicRepositoryProvider, Provider<Schedulers> schedulersProvider) {
        this.topicRepositoryProvider = topicRepositoryProvider;
        this.schedulersProvider = schedulersProvider;
    }

    public static ExternalUserLoaderFactory create(Provider<TopicRepository> topicRepositoryProvider, Provider<Schedulers> schedulersProvider) {
        return new ExternalUserLoaderFactory(topicRepositoryProvider, schedulersProvider);
    }

    /**
     * Each call constructs a new loader, topic repository first and schedulers second, matching
     * the loader's constructor.
     */
    @Override
    public ExternalUserLoader get() {
        return new ExternalUserLoader(this.topicRepositoryProvider.get(), this.schedulersProvider.get());
    }
}
