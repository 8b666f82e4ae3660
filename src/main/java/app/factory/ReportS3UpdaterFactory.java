/*
 * Makes ReportS3Updater instances for injection, reading a ReportRepository provider and a
 * Schedulers provider on every get() and passing the results to the updater's constructor.
 */
package app.factory;

import javax.inject.Provider;

import app.domain.repository.ReportRepository;
import app.schedulers.Schedulers;

public final class ReportS3UpdaterFactory implements dagger.internal.Factory<ReportS3Updater> {

    private final Provider<ReportRepository> repositoryProvider;
    private final Provider<Schedulers> schedulersProvider;

    /**
     * The constructor makes no provider calls, so building the factory does not require the
     * repository or schedulers to be available yet.
     */
    public ReportS3UpdaterFactory(Provider<ReportRepository> repositoryProvider, Provider<Schedulers> schedulersProvider) {
        this.repositoryProvider = repositoryProvider;
        this.schedulersProvider = schedulersProvider;
    }

    public static ReportS3UpdaterFactory create(Provider<ReportRepository> repositoryProvider, Provider<Schedulers> schedulersProvider) {
        return new ReportS3UpdaterFactory(repositoryProvider, schedulersProvider);
    }

    @Override
    public ReportS3Updater get() {
        return new ReportS3Updater(this.repositoryProvider.get(), this.schedulersProvider.get());
    }
}
