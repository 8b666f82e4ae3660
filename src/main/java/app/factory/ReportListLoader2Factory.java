/*
 * Supplies ReportListLoader2 instances built from a ReportRepository provider only; no Schedulers
 * is passed.
 */
package app.factory;

import javax.inject.Provider;

import app.domain.repository.ReportRepository;

public final class ReportListLoader2Factory implements dagger.internal.Factory<ReportListLoader2> {

    private final Provider<ReportRepository> repositoryProvider;

    public ReportListLoader2Factory(Provider<ReportRepository> repositoryProvider) {
        this.repositoryProvider = repositoryProvider;
    }

    public static ReportListLoader2Factory create(Provider<ReportRepository> repositoryProvider) {
        return new ReportListLoader2Factory(repositoryProvider);
    }

    /**
     * A new loader is created on each call, using the repository the provider returns at that
     * point.
     */
    @Override
    public ReportListLoader2 get() {
        return new ReportListLoader2(this.repositoryProvider.get());
    }
}
