/*
 * Creates ReportDataSaver instances on request, each built from the current results of a
 * ReportRepository provider and a Schedulers provider.
 */
package app.factory;

import javax.inject.Provider;

import app.domain.repository.ReportRepository;
import app.schedulers.Schedulers;

public final class ReportDataSaverFactory implements dagger.internal.Factory<ReportDataSaver> {

    private final Provider<ReportRepository> repositoryProvider;
    private final Provider<Schedulers> schedulersProvider;

    public ReportDataSaverFactory(Provider<ReportRepository> repositoryProvider, Provider<Schedulers> schedulersProvider) {
        this.repositoryProvider = repositoryProvider;
        this.schedulersProvider = schedulersProvider;
    }

    public static ReportDataSaverFactory create(Provider<ReportRepository> repositoryProvider, Provider<Schedulers> schedulersProvider) {
        return new ReportDataSaverFactory(repositoryProvider, schedulersProvider);
    }

    /**
     * Nothing is cached: two get() calls give two distinct savers, though they may share
     * dependencies if the providers return the same objects.
     */
    @Override
    public ReportDataSaver get() {
        return new ReportDataSaver(this.repositoryProvider.get(), this.schedulersProvider.get());
    }
}
