/*
 * Assembles a PdfExporter from three dependencies, a ReportRepository, a UserSessionStore and a
 * Schedulers, each obtained from its own provider. The constructor and create only store the
 * providers, which are asked for their values on every get() call, so a new exporter is made per
 * call.
 */
package app.factory;

import javax.inject.Provider;

import app.domain.repository.ReportRepository;
import app.domain.repository.UserSessionStore;
import app.schedulers.Schedulers;

public final class PdfExporterFactory implements dagger.internal.Factory<PdfExporter> {

    private final Provider<ReportRepository> repositoryProvider;
    private final Provider<UserSessionStore> sessionStoreProvider;
    private final Provider<Schedulers> schedulersProvider;

    public PdfExporterFactory(Provider<ReportRepository> repositoryProvider, Provider<UserSessionStore> sessionStoreProvider, Provider<Schedulers> schedulersProvider) {
        this.repositoryProvider = repositoryProvider;
        this.sessionStoreProvider = sessionStoreProvider;
        this.schedulersProvider = schedulersProvider;
    }

    public static PdfExporterFactory create(Provider<ReportRepository> repositoryProvider, Provider<UserSessionStore> sessionStoreProvider, Provider<Schedulers> schedulersProvider) {
        return new PdfExporterFactory(repositoryProvider, sessionStoreProvider, schedulersProvider);
    }

    /**
     * The argument order, repository, session store, schedulers, must match PdfExporter's
     * constructor.
     */
    @Override
    public PdfExporter get() {
        return new PdfExporter(this.repositoryProvider.get(), this.sessionStoreProvider.get(), this.schedulersProvider.get());
    }
}
