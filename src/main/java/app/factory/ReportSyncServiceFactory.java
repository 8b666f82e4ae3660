/*
 * Builds a ReportSyncService whenever get() is called, handing it a ReportRepository and a
 * Schedulers obtained from the two stored providers at that time.
 */
package app.factory;

import javax.inject.Provider;

import app.domain.repository.ReportRepository;
import app.schedulers.Schedulers;

public final class ReportSyncServiceFactory implements dagger.internal.Factory<ReportSyncService> {

    private final Provider<ReportRepository> repositoryProvider;
    private final Provider<Schedulers> schedulersProvider;

    /**
     * Only keeps the providers; resolving them is deferred to get(), so each service is assembled
     * from their values at request time.
     */
    public ReportSyncServiceFactory(Provider<ReportRepository> repositoryProvider, Provider<Schedulers> schedulersProvider) {
        this.repositoryProvider = repositoryProvider;
        this.schedulersProvider = schedulersProvider;
    }

    public static ReportSyncServiceFactory create(Provider<ReportRepository> repositoryProvider, Provider<Schedulers> schedulersProvider) {
        return new ReportSyncServiceFactory(repositoryProvider, schedulersProvider);
    }

    @Override
    public ReportSyncService get() {
        return new ReportSyncService(this.repositoryProvider.get(), this.schedulersProvider.get());
    }
}
