/*
 * Makes a ReportDataLoader each time get() is invoked, supplying it with a ReportRepository and a
 * Schedulers obtained from providers at that moment rather than at factory construction.
 */
package app.factory;

import javax.inject.Provider;

import app.domain.repository.ReportRepository;
import app.schedulers.Schedulers;

public final class ReportDataLoaderFactory implements dagger.internal.Factory<ReportDataLoader> {

    private final Provider<ReportRepository> repositoryProvider;
    private final Provider<Schedulers> schedulersProvider;

    public ReportDataLoaderFactory(Provider<ReportRepository> repositoryProvider, Provider<Schedulers> schedulersProvider) {
        this.repositoryProvider = repositoryProvider;
        this.schedulersProvider = schedulersProvider;
    }

    public static ReportDataLoaderFactory create(Provider<ReportRepository> repositoryProvider, Provider<Schedulers> schedulersProvider) {
        return new ReportDataLoaderFactory(repositoryProvider, schedulersProvider);
    }

    /**
     * Because the providers are called per invocation, any change in what they return is reflected
     * in loaders built later.
     */
    @Override
    public ReportDataLoader get() {
        return new ReportDataLoader(this.repositoryProvider.get(), this.schedulersProvider.get());
    }
}
