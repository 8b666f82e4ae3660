/*
 * Wires up a ReportExporter from a ReportRepository, a UserSessionStore and a Schedulers. The
 * three providers are kept as final fields and called on each get(), so the factory never retains
 * the dependencies themselves and each call returns a distinct exporter.
 */
package app.factory;

import javax.inject.Provider;

import app.domain.repository.ReportRepository;
import app.domain.repository.UserSessionStore;
import app.schedulers.Schedulers;

public final class ReportExporterFactory implements dagger.internal.Factory<ReportExporter> {

    private final Provider<ReportRepository> repositoryProvider;
    private final Provider<UserSessionStore> sessionStoreProvider;
    private final Provider<Schedulers> schedulersProvider;

    public ReportExporterFactory(Provider<ReportRepository> repositoryProvider, Provider<UserSessionStore> sessionStoreProvider, Provider<Schedulers> schedulersProvider) {
        this.repositoryProvider = repositoryProvider;
        this.sessionStoreProvider = sessionStoreProvider;
        this.schedulersProvider = schedulersProvider;
    }

    public static ReportExporterFactory create(Provider<ReportRepository> repositoryProvider, Provider<UserSessionStore> sessionStoreProvider, Provider<Schedulers> schedulersProvider) {
        return new ReportExporterFactory(repositoryProvider, sessionStoreProvider, schedulersProvider);
    }

    /**
     * The session store provider is read when each exporter is created, so a later call may
     * receive a different store if the provider returns a different one.
     */
    @Override
    public ReportExporter get() {
        return new ReportExporter(this.repositoryProvider.get(), this.sessionStoreProvider.get(), this.schedulersProvider.get());
    }
}
