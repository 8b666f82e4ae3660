/*
 * Creates ReportListLoader objects, each receiving a ReportRepository and a Schedulers from
 * providers that are invoked only when get() runs.
 */
package app.factory;

import javax.inject.Provider;

import app.domain.repository.ReportRepository;
import app.schedulers.Schedulers;

public final class ReportListLoaderFactory implements dagger.internal.Factory<ReportListLoader> {

    private final Provider<ReportRepository> repositoryProvider;
    private final Provider<Schedulers> schedulersProvider;

    public ReportListLoaderFactory(Provider<ReportRepository> repositoryProvider, Provider<Schedulers> schedulersProvider) {
        this.repositoryProvider = repositoryProvider;
        this.schedulersProvider = schedulersProvider;
    }

    /**
     * Static form of the constructor; the providers passed in are stored as they are.
     */
    public static ReportListLoaderFactory create(Provider<ReportRepository> repositoryProvider, Provider<Schedulers> schedulersProvider) {
        return new ReportListLoaderFactory(repositoryProvider, schedulersProvider);
    }

    /**
     * One new list loader per call.
     */
    @Override
    public ReportListLoader get() {
        return new ReportListLoader(this.repositoryProvider.get(), this.schedulersProvider.get());
    }
}
