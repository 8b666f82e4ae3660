/*
 * One shared stateless factory; each get() call returns its own freshly constructed UserCredMapper
 * with no arguments.
 */
package app.mapper;

import dagger.internal.Factory;

public final class ReportSenderFactory implements Factory<UserCredMapper> {
  private static final ReportSenderFactory INSTANCE = new ReportSenderFactory();

  public static ReportSenderFactory getInstance() {
    return INSTANCE;
  }

  @Override
  public UserCredMapper get() {
    return new UserCredMapper();
  }
}
