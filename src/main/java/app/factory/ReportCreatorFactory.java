/*
 * Hands out a newly built ReportCreator on every get(), wired with a ReportRepository and a
 * Schedulers drawn from providers that the constructor or create captures.
 */
package app.factory;

import javax.inject.Provider;

import app.domain.repository.ReportRepository;
import app.schedulers.Schedulers;

public final class ReportCreatorFactory implements dagger.internal.Factory<ReportCreator> {

    private final Provider<ReportRepository> repositoryProvider;
    private final Provider<Schedulers> schedulersProvider;

    public ReportCreatorFactory(Provider<ReportRepository> repositoryProvider, Provider<Schedulers> schedulersProvider) {
        this.repositoryProvider = repositoryProvider;
        this.schedulersProvider = schedulersProvider;
    }

    public static ReportCreatorFactory create(Provider<ReportRepository> repositoryProvider, Provider<Schedulers> schedulersProvider) {
        return new ReportCreatorFactory(repositoryProvider, schedulersProvider);
    }

    /**
     * The providers are queried here on each call, so the factory itself holds no repository or
     * schedulers instance.
     */
    @Override
    public ReportCreator get() {
        return new ReportCreator(this.repositoryProvider.get(), this.schedulersProvider.get());
    }
}
