/*
 * Supplies ReportDataWithSettingsLoader objects through the Factory interface; the constructor and
 * the static create both just store a ReportRepository provider and a Schedulers provider.
 */
package app.factory;

import javax.inject.Provider;

import app.domain.repository.ReportRepository;
import app.schedulers.Schedulers;

public final class ReportDataWithSettingsLoaderFactory implements dagger.internal.Factory<ReportDataWithSettingsLoader> {

    private final Provider<ReportRepository> repositoryProvider;
    private final Provider<Schedulers> schedulersProvider;

    public ReportDataWithSettingsLoaderFactory(Provider<ReportRepository> repositoryProvider, Provider<Schedulers> schedulersProvider) {
        this.repositoryProvider = repositoryProvider;
        this.schedulersProvider = schedulersProvider;
    }

    public static ReportDataWithSettingsLoaderFactory create(Provider<ReportRepository> repositoryProvider, Provider<Schedulers> schedulersProvider) {
        return new ReportDataWithSettingsLoaderFactory(repositoryProvider, schedulersProvider);
    }

    /**
     * Resolves both providers in declaration order, repository then schedulers, and builds a fresh
     * loader from them on every call, keeping nothing between calls.
     */
    @Override
    public ReportDataWithSettingsLoader get() {
        return new ReportDataWithSettingsLoader(this.repositoryProvider.get(), this.schedulersProvider.get());
    }
}
