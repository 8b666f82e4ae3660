/*
 * Produces a new ReportsSubmitter on every get(), giving it the ReportRepository and Schedulers
 * that the two stored providers return at that moment.
 */
package app.factory;

import javax.inject.Provider;

import app.domain.repository.ReportRepository;
import app.schedulers.Schedulers;

public final class ReportsSubmitterFactory implements dagger.internal.Factory<ReportsSubmitter> {

    private final Provider<ReportRepository> repositoryProvider;
    private final Provider<Schedulers> schedulersProvider;

    public ReportsSubmitterFactory(Provider<ReportRepository> repositoryProvider, Provider<Schedulers> schedulersProvider) {
        this.repositoryProvider = repositoryProvider;
        this.schedulersProvider = schedulersProvider;
    }

    /**
     * Same effect as the constructor; neither provider is called until get().
     */
    public static ReportsSubmitterFactory create(Provider<ReportRepository> repositoryProvider, Provider<Schedulers> schedulersProvider) {
        return new ReportsSubmitterFactory(repositoryProvider, schedulersProvider);
    }

    /**
     * No submitter is reused between calls.
     */
    @Override
    public ReportsSubmitter get() {
        return new ReportsSubmitter(this.repositoryProvider.get(), this.schedulersProvider.get());
    }
}
