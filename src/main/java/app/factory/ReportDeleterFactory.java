/*
 * Produces ReportDeleter instances on demand from a ReportRepository and a Schedulers, both pulled
 * from providers inside get().
 */
package app.factory;

import javax.inject.Provider;

import app.domain.repository.ReportRepository;
import app.schedulers.Schedulers;

public final class ReportDeleterFactory implements dagger.internal.Factory<ReportDeleter> {

    private final Provider<ReportRepository> repositoryProvider;
    private final Provider<Schedulers> schedulersProvider;

    /**
     * Only stores the providers; calling them here would fix the dependencies at construction
     * instead of per request.
     */
    public ReportDeleterFactory(Provider<ReportRepository> repositoryProvider, Provider<Schedulers> schedulersProvider) {
        this.repositoryProvider = repositoryProvider;
        this.schedulersProvider = schedulersProvider;
    }

    public static ReportDeleterFactory create(Provider<ReportRepository> repositoryProvider, Provider<Schedulers> schedulersProvider) {
        return new ReportDeleterFactory(repositoryProvider, schedulersProvider);
    }

    /**
     * Returns a separate deleter on each call.
     */
    @Override
    public ReportDeleter get() {
        return new ReportDeleter(this.repositoryProvider.get(), this.schedulersProvider.get());
    }
}
