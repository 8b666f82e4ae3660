/*
 * Supplies EmailRecipientLoader instances as a Dagger Factory: every get() constructs a fresh
 * loader, passing the repository first and the schedulers second, in the order its constructor
 * declares.
 */
package app.factory;

import javax.inject.Provider;

import app.domain.repository.ReportRepository;
import app.schedulers.Schedulers;

public final class EmailRecipientLoaderFactory implements dagger.internal.Factory<EmailRecipientLoader> {

    private final Provider<ReportRepository> repositoryProvider;
    private final Provider<Schedulers> schedulersProvider;

    public EmailRecipientLoaderFactory(Provider<ReportRepository> repositoryProvider, Provider<Schedulers> schedulersProvider) {
        this.repositoryProvider = repositoryProvider;
        this.schedulersProvider = schedulersProvider;
    }

    /**
     * Static counterpart of the constructor; it stores the providers without calling them, so
     * nothing is resolved until get().
     */
    public static EmailRecipientLoaderFactory create(Provider<ReportRepository> repositoryProvider, Provider<Schedulers> schedulersProvider) {
        return new EmailRecipientLoaderFactory(repositoryProvider, schedulersProvider);
    }

    @Override
    public EmailRecipientLoader get() {
        return new EmailRecipientLoader(this.repositoryProvider.get(), this.schedulersProvider.get());
    }
}
