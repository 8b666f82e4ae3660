/*
 * Returns a freshly constructed ReportKeyLoader from every get(), using a ReportRepository and a
 * Schedulers taken from providers given to the constructor or to create.
 */
package app.factory;

import javax.inject.Provider;

import app.domain.repository.ReportRepository;
import app.schedulers.Schedulers;

public final class ReportKeyLoaderFactory implements dagger.internal.Factory<ReportKeyLoader> {

    private final Provider<ReportRepository> repositoryProvider;
    private final Provider<Schedulers> schedulersProvider;

    public ReportKeyLoaderFactory(Provider<ReportRepository> repositoryProvider, Provider<Schedulers> schedulersProvider) {
        this.repositoryProvider = repositoryProvider;
        this.schedulersProvider = schedulersProvider;
    }

    public static ReportKeyLoaderFactory create(Provider<ReportRepository> repositoryProvider, Provider<Schedulers> schedulersProvider) {
        return new ReportKeyLoaderFactory(repositoryProvider, schedulersProvider);
    }

    /**
     * Both providers are consulted in this call, repository first, then schedulers; the factory
     * keeps no loader between calls.
     */
    @Override
    public ReportKeyLoader get() {
        return new ReportKeyLoader(this.repositoryProvider.get(), this.schedulersProvider.get());
    }
}
