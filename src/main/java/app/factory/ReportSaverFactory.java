/*
 * Constructs ReportSaver objects from a ReportRepository, a UserSessionStore and a Schedulers.
 * Each of these is held behind its own provider, and all three providers are called afresh inside
 * get(), so every requested saver is a separate instance built from the providers' current
 * results.
 */
package app.factory;

import javax.inject.Provider;

import app.domain.repository.ReportRepository;
import app.domain.repository.UserSessionStore;
import app.schedulers.Schedulers;

public final class ReportSaverFactory implements dagger.internal.Factory<ReportSaver> {

    private final Provider<ReportRepository> repositoryProvider;
    private final Provider<UserSessionStore> sessionStoreProvider;
    private final Provider<Schedulers> schedulersProvider;

    public ReportSaverFactory(Provider<ReportRepository> repositoryProvider, Provider<UserSessionStore> sessionStoreProvider, Provider<Schedulers> schedulersProvider) {
        this.repositoryProvider = repositoryProvider;
        this.sessionStoreProvider = sessionStoreProvider;
        this.schedulersProvider = schedulersProvider;
    }

    public static ReportSaverFactory create(Provider<ReportRepository> repositoryProvider, Provider<UserSessionStore> sessionStoreProvider, Provider<Schedulers> schedulersProvider) {
        return new ReportSaverFactory(repositoryProvider, sessionStoreProvider, schedulersProvider);
    }

    /**
     * The argument order, repository, session store, schedulers, matches ReportSaver's
     * constructor.
     */
    @Override
    public ReportSaver get() {
        return new ReportSaver(this.repositoryProvider.get(), this.sessionStoreProvider.get(), this.schedulersProvider.get());
    }
}
