/*
 * Constructs ReportDataFetcher objects for injection; get() reads the repository provider and then
 * the schedulers provider and passes both results straight to the fetcher's constructor.
 */
package app.factory;

import javax.inject.Provider;

import app.domain.repository.ReportRepository;
import app.schedulers.Schedulers;

public final class ReportDataFetcherFactory implements dagger.internal.Factory<ReportDataFetcher> {

    private final Provider<ReportRepository> repositoryProvider;
    private final Provider<Schedulers> schedulersProvider;

    public ReportDataFetcherFactory(Provider<ReportRepository> repositoryProvider, Provider<Schedulers> schedulersProvider) {
        this.repositoryProvider = repositoryProvider;
        this.schedulersProvider = schedulersProvider;
    }

    /**
     * Same as calling the constructor; no provider is invoked until get() runs.
     */
    public static ReportDataFetcherFactory create(Provider<ReportRepository> repositoryProvider, Provider<Schedulers> schedulersProvider) {
        return new ReportDataFetcherFactory(repositoryProvider, schedulersProvider);
    }

    /**
     * A new fetcher results from every call.
     */
    @Override
    public ReportDataFetcher get() {
        return new ReportDataFetcher(this.repositoryProvider.get(), this.schedulersProvider.get());
    }
}
