/*
 * Stateless factory exposed through one shared instance; each get() call constructs a fresh
 * NotificationSettingsMapper that needs no dependencies at all.
 */
package app.mapper;

import dagger.internal.Factory;

public final class ValidationHelperFactory implements Factory<NotificationSettingsMapper> {
  private static final ValidationHelperFactory INSTANCE = new ValidationHelperFactory();

  public static ValidationHelperFactory getInstance() {
    return INSTANCE;
  }

  @Override
  public NotificationSettingsMapper get() {
    return new NotificationSettingsMapper();
  }
}
