/*
 * Stateless factory kept as one shared instance; every get() call returns a freshly constructed
 * ContactDetailMapper that takes no arguments.
 */
package app.mapper;

import dagger.internal.Factory;

public final class BackgroundTaskFactory implements Factory<ContactDetailMapper> {
  private static final BackgroundTaskFactory INSTANCE = new BackgroundTaskFactory();

  public static BackgroundTaskFactory getInstance() {
    return INSTANCE;
  }

  @Override
  public ContactDetailMapper get() {
    return new ContactDetailMapper();
  }
}
